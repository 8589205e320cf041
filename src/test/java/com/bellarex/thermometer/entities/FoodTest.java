/*
 * Checks the temperature conversions in Utils and how a Food carries its chosen doneness level
 * through a Parcel. Unit 1 converts Celsius to Fahrenheit and unit 0 leaves values alone. The
 * value -65535 marks an unset target and passes through both directions unchanged.
 */
package com.bellarex.thermometer.entities;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.util.Utils;

import org.junit.Test;

public class FoodTest extends GrillTest {
    @Test
    public void unitConversionsRoundTripAndLeaveTheUnsetMarkAlone() {
        // Every whole Celsius value from -40 to 300 must survive going to unit 1 and back, so the
        // rounding in the two directions has to cancel.
        for (int celsius = -40; celsius <= 300; celsius++) {
            assertEquals(celsius, Utils.setTempValue(1, Utils.getTempValue(1, celsius)));
        }
        // 72 × 9 / 5 + 32 = 161.6, which is expected to round to 162.
        assertEquals(162, Utils.getTempValue(1, 72));
        assertEquals(72, Utils.getTempValue(0, 72));
        assertEquals(-65535, Utils.getTempValue(1, -65535));
        assertEquals(-65535, Utils.setTempValue(1, -65535));
    }

    @Test
    public void aFoodKeepsItsChosenLevelThroughAParcelAndShowsNoNumberForAnUnsetTarget() {
        Food food = new Food();
        food.Uid = "id";
        food.Display = "Duck";
        food.Rare = -65535;
        food.MedRare = 60;
        food.Medium = 70;
        food.WellDone = 80;
        food.ResourceId = R.drawable.ic_home_type_custom;
        // With no level chosen yet, the current name is expected to be the well-done one.
        assertEquals(app.getString(R.string.welldone), food.getCurName());
        // Index 2 selects MedRare here: the copy's value 60 and its medrare name show that the
        // choice survives the parcel.
        food.setCur(2);

        Parcel parcel = Parcel.obtain();
        food.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        Food copy = Food.CREATOR.createFromParcel(parcel);
        assertEquals("Duck", copy.Display);
        assertEquals(R.drawable.ic_home_type_custom, copy.ResourceId);
        assertEquals(60, copy.getCurValueInt());
        assertEquals(app.getString(R.string.medrare), copy.getCurName());
        SettingUtility.setTemperatureUnit(1);
        // 60 °C shown in unit 1: 60 × 9 / 5 + 32 = 140, with the °F suffix.
        assertEquals("140°F", copy.getCurValue());

        // Index 1 selects Rare, which holds the unset mark -65535, so the value string is empty
        // instead of a number.
        copy.setCur(1);
        assertEquals("", copy.getCurValue());
    }
}
