/*
 * Drives the timer tab of MainActivity through its touch dial and buttons. The angle of a touch
 * sets the timer's total seconds. The start, stop and reset buttons run the count in current. The
 * timer is stored under the Uid "grill_timer", so it survives leaving the screen or the app.
 * controller is shared by the helpers and replaced on each openTimer call, so click acts on the
 * screen opened last.
 */
package com.bellarex.thermometer.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.bean.impl.TimerImpl;
import com.bellarex.thermometer.entities.GrillTimer;
import com.bellarex.thermometer.ui.MainActivity;
import com.bellarex.thermometer.ui.view.TouchCircleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TimerFragmentTest extends GrillTest {
    /**
     * Set by openTimer and used by click and by the lifecycle steps in the tests.
     */
    private ActivityController<MainActivity> controller;

    private TouchCircleView openTimer() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rb_index_timer).performClick();
        return controller.get().findViewById(R.id.timer_circle);
    }

    /**
     * Touches the dial at the angle, 0 being to the right of its middle and 90 below it.
     */
    private static void touch(TouchCircleView dial, double degrees) {
        // The point is 100 px from the dial's middle. Screen y grows downward, so positive angles
        // lie below the middle and -90 is straight up.
        float x = dial.getMidPointX() + (float) (100 * Math.cos(Math.toRadians(degrees)));
        float y = dial.getMidPointY() + (float) (100 * Math.sin(Math.toRadians(degrees)));
        // A single ACTION_DOWN is enough to set the dial.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    @Test
    public void theDialSetsUpToAnHourAndStartStopAndResetRunTheCountdown() {
        TouchCircleView dial = openTimer();
        GrillTimer timer = dial.mCurrentTimer;
        // Angles count clockwise from the top, one full turn being 3600 s. -90.5 is just short of
        // a full turn, giving a value in (3590, 3600]. 90 (the bottom) is half a turn, 1800 s.
        touch(dial, -90.5);
        assertTrue(timer.total > 3590 && timer.total <= 3600);
        touch(dial, 90);
        assertEquals(1800, timer.total);

        // While running, current goes up by one each second. A touch at 0° would mean 900 s, but
        // while running it must leave total at 1800.
        click(R.id.bt_timer_start);
        idleFor(3);
        assertEquals(3, timer.current);
        touch(dial, 0);
        assertEquals(1800, timer.total);
        // Stop freezes current at 3 through two more seconds. Reset zeroes current but keeps
        // total.
        click(R.id.bt_timer_stop);
        idleFor(2);
        assertEquals(3, timer.current);
        click(R.id.bt_timer_reset);
        assertEquals(0, timer.current);
        assertEquals(1800, timer.total);
    }

    @Test
    public void theTimerIsKeptWhenThePageOrAppIsLeftAndFoundAgainOnReopening() {
        TouchCircleView dial = openTimer();
        // 0° is a quarter turn: 900 s.
        touch(dial, 0);
        click(R.id.bt_timer_start);
        idleFor(2);
        // Left after 2 s, the store holds current 2, and the 5 s away are not counted. Back on
        // screen it resumes from 2 and reaches 3 a second later.
        controller.pause().stop();
        idleFor(5);
        assertEquals(2, new TimerImpl(app).getTimerByUUID("grill_timer").current);
        controller.start().resume();
        idleFor(1);
        assertEquals(3, dial.mCurrentTimer.current);
        controller.pause().stop().destroy();

        // A new screen loads 900 and 3 from the store and keeps counting, reaching 4 after a
        // second.
        GrillTimer reopened = openTimer().mCurrentTimer;
        assertEquals(900, reopened.total);
        assertEquals(3, reopened.current);
        idleFor(1);
        assertEquals(4, reopened.current);
    }

    @Test
    public void atTheEndTheTimerStopsAndItsAlarmShowsUntilOk() {
        soundOn();
        TouchCircleView dial = openTimer();
        // -89° is 1/360 of a turn: 10 s.
        touch(dial, -89);
        assertEquals(10, dial.mCurrentTimer.total);
        click(R.id.bt_timer_start);
        idleFor(9);
        // At 9 s the state is still 0. At 11 s it has become 1, current is held at 10, and the
        // timer_up alarm dialog is showing.
        assertEquals(0, dial.getState());
        idleFor(2);
        assertEquals(1, dial.getState());
        assertEquals(10, dial.mCurrentTimer.current);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals(app.getString(R.string.timer_up), ((TextView) alarm.findViewById(R.id.tv_message)).getText());
        alarm.findViewById(R.id.bt_ensure).performClick();
        // The idle lets the dismissal from the OK tap take effect.
        idle();
        assertFalse(alarm.isShowing());
    }

    @Test
    public void theHintShowsTheFirstTimeTheTabIsChosenOnly() {
        // Choosing the tab the first time shows a TimerHintFragment, and tapping its content
        // closes it. Choosing the tab again and rebuilding the whole screen must not show another
        // hint, so the latest dialog is still the first one.
        openTimer();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof TimerHintFragment);
        assertTrue(hint.isShowing());
        ((ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(hint.isShowing());
        controller.get().findViewById(R.id.rb_index_home).performClick();
        click(R.id.rb_index_timer);
        controller.pause().stop().destroy();
        openTimer();
        assertEquals(hint, ShadowDialog.getLatestDialog());
    }
}
