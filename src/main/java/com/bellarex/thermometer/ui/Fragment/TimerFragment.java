/*
 * Runs a countdown kept in one GrillTimer row under a fixed Uid, loaded through TimerImpl or
 * created on first use, and drawn by TouchCircleView. Each button press changes the dial and saves
 * it. While the dial's state is 0, the press also starts a once-a-second watcher that saves each
 * tick and shows the alarm when the dial stops at a reached total. onPause calls onTimer(true),
 * cancels the watcher and saves, and onResume restarts both when the dial is running.
 */
package com.bellarex.thermometer.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.Tool;
import com.bellarex.thermometer.bean.impl.TimerImpl;
import com.bellarex.thermometer.entities.GrillTimer;
import com.bellarex.thermometer.ui.AlarmHandler;
import com.bellarex.thermometer.ui.view.TouchCircleView;

/**
 * The countdown timer: the dial sets it, the buttons start, stop and reset it, and it is kept
 * through TimerImpl.
 */
public class TimerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One fixed key, so every load and save targets the same single timer row.
     */
    private static final String TIMER_UID = "grill_timer";
    TouchCircleView mCircle;
    View btStart;
    View btStop;
    View btReset;
    TimerImpl mTimerImpl;
    GrillTimer mTimer;
    Handler mHandler = new Handler();

    /**
     * While the timer runs: saves it each second and shows the alarm once it has stopped at its
     * end.
     */
    Runnable mWatch = new Runnable() {
        @Override
        public void run() {
            save();
            // State 0 means the dial is still counting, so the check runs again in one second.
            if (mCircle.getState() == 0) {
                mHandler.postDelayed(this, 1000);
            } else if (mTimer.total > 0 && mTimer.current >= mTimer.total) {
                AlarmHandler.ShowTimerDialog(getActivity(), getString(R.string.timer_up), "timer");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        mCircle = (TouchCircleView) view.findViewById(R.id.timer_circle);
        btStart = view.findViewById(R.id.bt_timer_start);
        btStop = view.findViewById(R.id.bt_timer_stop);
        btReset = view.findViewById(R.id.bt_timer_reset);
        btStart.setOnClickListener(this);
        btStop.setOnClickListener(this);
        btReset.setOnClickListener(this);
        Tool.changeFonts(view, getActivity());

        mTimerImpl = new TimerImpl(getActivity());
        mTimer = mTimerImpl.getTimerByUUID(TIMER_UID);
        if (mTimer == null) {
            mTimer = new GrillTimer();
            mTimer.Uid = TIMER_UID;
            // A new timer starts with state 2 and zero current and total, and is saved before the
            // dial is given it.
            mTimer.state = 2;
            mTimerImpl.insert(mTimer);
        }
        mCircle.init(mTimer);
        return view;
    }

    void save() {
        // Only the state is copied from the dial before the row is written.
        mTimer.state = mCircle.getState();
        mTimerImpl.insert(mTimer);
    }

    @Override
    public void onClick(View v) {
        if (v == btStart) {
            mCircle.start();
        } else if (v == btStop) {
            mCircle.stop();
        } else if (v == btReset) {
            mCircle.reset();
        }
        save();
        // Removing the watcher first keeps at most one pending, however often the buttons are
        // pressed.
        mHandler.removeCallbacks(mWatch);
        if (mCircle.getState() == 0) {
            mHandler.postDelayed(mWatch, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCircle.getState() == 0) {
            mCircle.onTimer(false);
            mHandler.postDelayed(mWatch, 1000);
        }
    }

    @Override
    public void onPause() {
        mCircle.onTimer(true);
        mHandler.removeCallbacks(mWatch);
        // Saved after the watcher is removed, so the last state is written even when no tick is
        // due.
        save();
        super.onPause();
    }
}
