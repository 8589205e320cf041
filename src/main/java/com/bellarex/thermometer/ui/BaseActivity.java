/*
 * Base for the app's activities. onCreate records the activity, and the isStart flag rises in
 * onStart and falls in onStop. Each result is passed through FragmentActivity first and then to
 * whichever IActivityResult was set last, since setting another receiver replaces the old one.
 */
package com.bellarex.thermometer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The app's screens: mContext is the activity, isStart tells whether it is started, and
 * activity results are handed on to the one IActivityResult registered.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    public boolean isStart = false;
    private IActivityResult mActivityResult;

    public interface IActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void setActivityResult(IActivityResult activityResult) {
        mActivityResult = activityResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStart = true;
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so anything running during the stop already sees the
        // activity as stopped.
        isStart = false;
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so FragmentActivity can route results to the fragments that asked for
        // them before the registered receiver sees them.
        super.onActivityResult(requestCode, resultCode, data);
        if (mActivityResult != null) {
            mActivityResult.onActivityResult(requestCode, resultCode, data);
        }
    }
}
