/*
 * Checks that the food and timer stores treat insert as insert-or-replace keyed by Uid. A second
 * insert of the same object updates the one row instead of adding another, and delete by Uid
 * leaves nothing to find.
 */
package com.bellarex.thermometer.bean.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.entities.Food;
import com.bellarex.thermometer.entities.GrillTimer;

import org.junit.Test;

public class FoodImplTest extends GrillTest {
    @Test
    public void savingAgainUnderTheSameUidReplacesTheRowAndDeleteRemovesIt() {
        FoodImpl foods = new FoodImpl(app);
        Food food = new Food();
        food.Uid = "ribs";
        food.WellDone = 75;
        foods.insert(food);
        food.WellDone = 80;
        // Same Uid "ribs" again: the row count must stay at 1 and WellDone must become 80.
        foods.insert(food);
        assertEquals(1, foods.getFoods().size());
        assertEquals(80, foods.getFoodByUUID("ribs").WellDone);
        foods.delete("ribs");
        // A missing Uid gives null from getFoodByUUID.
        assertNull(foods.getFoodByUUID("ribs"));

        TimerImpl timers = new TimerImpl(app);
        GrillTimer timer = new GrillTimer();
        timer.Uid = "t";
        timers.insert(timer);
        timer.current = 5;
        // Timers follow the same rule: one row for Uid "t", with current updated to 5.
        timers.insert(timer);
        assertEquals(1, timers.getTimers().size());
        assertEquals(5, timers.getTimerByUUID("t").current);
    }
}
