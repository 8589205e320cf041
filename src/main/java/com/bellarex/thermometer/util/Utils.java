package com.bellarex.thermometer.util;

public class Utils {
    /**
     * Marks a target that is not set; it passes through both conversions unchanged.
     */
    public static final int UNSET = -65535;

    /**
     * Celsius to the shown unit: 1 is Fahrenheit, anything else Celsius.
     */
    public static int getTempValue(int unit, int celsius) {
        if (unit != 1 || celsius == UNSET) {
            return celsius;
        }
        return Math.round(celsius * 9 / 5f + 32);
    }

    /**
     * A value shown in unit back to Celsius.
     */
    public static int setTempValue(int unit, int shown) {
        if (unit != 1 || shown == UNSET) {
            return shown;
        }
        return Math.round((shown - 32) * 5 / 9f);
    }
}
