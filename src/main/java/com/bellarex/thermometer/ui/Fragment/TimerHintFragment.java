package com.bellarex.thermometer.ui.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bellarex.GrillNow2.R;

/**
 * Tells how to set the timer by dragging the dial; a tap closes it.
 */
public class TimerHintFragment extends Dialog {
    public TimerHintFragment(Context context) {
        super(context, R.style.style_setting_alarm);
        View view = View.inflate(context, R.layout.dialog_timer_hint, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setCanceledOnTouchOutside(true);
    }
}
