/*
 * Applies one typeface to every TextView under a view by recursing through ViewGroups. The
 * typeface is loaded from the app's assets on first use and cached in a static field. The Activity
 * overload starts the walk at the content root.
 */
package com.bellarex.thermometer;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView (buttons and fields included) the app's one typeface.
 */
public class Tool {
    private static Typeface typeface;

    public static void changeFonts(Activity act) {
        changeFonts(act.findViewById(android.R.id.content), act);
    }

    public static void changeFonts(View view, Activity act) {
        // The font is loaded once on first use, then reused by every later call and every
        // activity.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(act.getAssets(), "fonts/thermometer.ttf");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeFonts(group.getChildAt(i), act);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
