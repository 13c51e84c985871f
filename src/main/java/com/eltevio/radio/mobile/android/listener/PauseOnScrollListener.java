package com.eltevio.radio.mobile.android.listener;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView scroll listener that pauses the image loader while the list is scrolled by touch
 * (pauseOnScroll) or flung (pauseOnFling), resumes it once the list is idle, and passes every event
 * on to the given listener.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader mImageLoader;
    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;
    private final RecyclerView.OnScrollListener mExternalListener;

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                 RecyclerView.OnScrollListener customListener) {
        mImageLoader = imageLoader;
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
        mExternalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                mImageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (mPauseOnScroll) {
                    mImageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (mPauseOnFling) {
                    mImageLoader.pause();
                }
                break;
        }
        mExternalListener.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        mExternalListener.onScrolled(recyclerView, dx, dy);
    }
}
