/*
 * Looks up a string resource by id through the given context's resources.
 */
package com.bellarex.thermometer.util;

import android.content.Context;

public class Res {
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }
}
