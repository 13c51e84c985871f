package com.eltevio.radio.mobile.android.widget;

import android.content.Context;

/**
 * The divider drawn between the rows of a list, from the theme's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /***
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL, as the list runs.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
