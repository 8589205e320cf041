package com.bellarex.thermometer.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;

public class Uiutil {
    /**
     * A dialog, not yet shown, with the title, the message and the buttons bt_cancel and
     * bt_ensure, which the caller wires.
     */
    public static Dialog waitDialog(Context context, String title, String message, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.style_setting_alarm);
        View view = View.inflate(context, R.layout.dialog_tips_layout, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * A spinner with the message, not yet shown.
     */
    public static Dialog waitProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }
}
