package com.eltevio.radio.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.eltevio.radio.mobile.android.R;
import com.eltevio.radio.mobile.android.utils.Utils;

/**
 * The About screen. Its layout is inflated into the frame of AbstractActivity, which also supplies
 * the toolbar, drawer and ad.
 */
public class AboutActivity extends AbstractActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    protected int getContentTitle() {
        return R.string.app_menu_about_title;
    }

    /***
     * Method called when the application starts (or is recreating).
     * @param savedInstanceState Allow to restore the state of a application if <b>onSaveInstanceState(Bundle)</b> has been
     *                           called before (in case of screen rotation for example), otherwise it contains the value
     *                           null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This works only after super.onCreate, which inflates activity_about. The null checks let
        // layouts without these views still load.
        TextView appContactTextView = (TextView) findViewById(R.id.appContact);
        if (appContactTextView != null) {
            appContactTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Haptic feedback is given before the mail or store screen takes over.
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Utils.openSendMailtoDeveloper(AboutActivity.this);
                }
            });
        }

        TextView appRatingTextView = (TextView) findViewById(R.id.appRating);
        if (appRatingTextView != null) {
            appRatingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Utils.openAppInStore(AboutActivity.this);
                }
            });
        }
    }

    /***
     * <b>onCreateOptionsMenu(Menu)</b> menu. Set where is defined menu from the activity
     * and define its behaviour. In this activity, we have only one action to share this application.
     * @param menu The menu of the activity
     * @return True if menu is created (visible)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        // R.menu.about must declare a support ShareActionProvider on action_share; both the cast
        // and the call below rely on it.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        Intent shareIntent = Utils.getShareApplicationIntent(this);
        shareActionProvider.setShareIntent(shareIntent);

        // Returning true makes the menu visible.
        return true;
    }
}
