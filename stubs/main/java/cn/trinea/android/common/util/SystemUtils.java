/*
 * Stand-in for the cn.trinea.android.common library, which no registry serves: only the member
 * that FoodChoiceActivity calls.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemUtils {
    /**
     * The display's width and height in pixels.
     */
    public static int[] getSystemDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] {dm.widthPixels, dm.heightPixels};
    }
}
