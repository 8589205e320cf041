package com.bellarex.thermometer.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellarex.thermometer.App;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class SettingUtility {
    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * 0 for Celsius (the default), 1 for Fahrenheit.
     */
    public static int getTemperatureUnit() {
        return prefs().getInt("unit", 0);
    }

    public static void setTemperatureUnit(int unit) {
        prefs().edit().putInt("unit", unit).commit();
    }

    /**
     * 0 to 2, one for each alarm_beep tone.
     */
    public static int getAlarmRingTone() {
        return prefs().getInt("ringtone", 0);
    }

    public static void setAlarmRingTone(int index) {
        prefs().edit().putInt("ringtone", index).commit();
    }

    /**
     * True once the timer hint has been shown.
     */
    public static boolean getTimerHint() {
        return prefs().getBoolean("timer_hint", false);
    }

    public static void setTimerHint(boolean shown) {
        prefs().edit().putBoolean("timer_hint", shown).commit();
    }
}
