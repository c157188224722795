package com.mopub.mobileads;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.mopub.common.BaseLifecycleListener;

/**
 * Follows the activity lifecycle that MoPub forwards, so that a full-screen Five ad is shown on the
 * activity that is current at show time.
 */
public class FiveLifecycleListener extends BaseLifecycleListener {

    /**
     * Null until the first create, start or resume, and again once that activity is destroyed, so
     * callers of getCurrentActivity must handle null.
     */
    @Nullable
    private Activity mCurrentActivity;

    @Nullable
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Create, start and resume each make the given activity current, so the last activity to reach
     * any of them wins.
     */
    @Override
    public void onCreate(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Another activity may have become current since; only the one being destroyed is dropped.
        if (mCurrentActivity == activity) mCurrentActivity = null;
    }
}
