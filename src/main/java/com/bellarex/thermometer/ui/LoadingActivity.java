/*
 * Shows a splash screen for 3 s and then opens the Bluetooth set-up screen and finishes. onCreate
 * clears the log and posts the timer runnable; onDestroy removes it, so leaving the splash early
 * launches nothing.
 */
package com.bellarex.thermometer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.IntentInterface;
import com.bellarex.thermometer.util.CBXManageLog;

public class LoadingActivity extends BaseActivity {
    private static final String TAG = "LoadingActivity";
    /**
     * Used only for its delayed post; it handles no messages of its own.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CBXManageLog.clearLog();

        CBXManageLog.D(TAG, "onCreate");

        setContentView(R.layout.activity_loading);
        Tool.changeFonts(this);

        mHandler.postDelayed(timer, 3 * 1000);
        CBXManageLog.clearLog();
    }

    Runnable timer = new Runnable() {

        @Override
        public void run() {
            IntentInterface.IntentAll(LoadingActivity.this,
                    InitializeBlutoothActivity.class, null, -1);
            LoadingActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the timer cannot open the next screen after this one
        // is gone.
        mHandler.removeCallbacks(timer);
        super.onDestroy();
    }
}
