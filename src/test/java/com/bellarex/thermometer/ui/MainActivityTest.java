/*
 * Drives the main screen under Robolectric with a Thermometer that plays the device through
 * Bluetooth shadows, sends probe messages as GATT notifications and records what the app writes
 * back. Each test builds MainActivity, feeds readings through send and calls idle before asserting
 * on the views. The helpers read the probe list, whose first child is the message row and whose
 * later children are one row per probe. The tests cover tab paging and the wake lock, per-probe
 * readings and status messages, the target alarm and its latch, choosing a target by food or
 * doneness, test mode and the probe-row preview.
 */
package com.bellarex.thermometer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.stubs.Thermometer;
import com.bellarex.test.TestShotViewAct;
import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.ui.view.ShotView;
import com.bellarex.thermometer.ui.view.ShotViewList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class MainActivityTest extends GrillTest {
    /**
     * Child 0 of the list is the message row, so probe index 0 maps to child 1 and index 1 maps to
     * child 2.
     */
    private static View row(Activity main, int index) {
        return ((ShotViewList) main.findViewById(R.id.shot_view_list)).getChildAt(index + 1);
    }

    private static String reading(Activity main, int index) {
        return ((TextView) row(main, index).findViewById(R.id.show_view_dev_c)).getText().toString();
    }

    /**
     * Returns null when the message row is hidden, so assertNull means that no message is shown.
     */
    private static String message(Activity main) {
        View none = ((ShotViewList) main.findViewById(R.id.shot_view_list)).getChildAt(0);
        return none.getVisibility() == View.VISIBLE ? ((TextView) none.findViewById(R.id.text_mess)).getText().toString() : null;
    }

    @Test
    public void tabsSwitchPagesTheScreenStaysOnInFrontAndClosingDisconnects() {
        Thermometer thermometer = connectedThermometer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.vp_indexpager);
        // The wake lock is held after setup while the activity is in front, and pausing must
        // release it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // The tabs map to pager pages home 0, timer 1 and settings 2, and each non-null lookup
        // shows that page's own views were inflated.
        main.findViewById(R.id.rb_index_timer).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.timer_circle));
        main.findViewById(R.id.rb_index_setting).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.rg_unit));
        main.findViewById(R.id.rb_index_home).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Pausing keeps the GATT link, and only destroying the activity disconnects the
        // thermometer.
        controller.pause();
        assertFalse(lock.isHeld());
        assertTrue(thermometer.isConnected());
        controller.stop().destroy();
        assertFalse(thermometer.isConnected());
    }

    @Test
    public void eachProbeShowsItsReadingInTheUnitAndMissingProbesOrALostLinkAreSaid() {
        Thermometer thermometer = connectedThermometer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each entry of the t array names a probe and its reading, so p1 fills row 0 and p2 fills
        // row 1.
        thermometer.send("{\"t\":[{\"p1\":30},{\"p2\":65}]}");
        idle();
        assertEquals("30°C", reading(main, 0));
        assertEquals("65°C", reading(main, 1));
        assertNull(message(main));

        thermometer.send("{\"t\":[{\"p2\":100}]}");
        idle();
        // A probe that is absent from a later message has its row hidden, while the probe that is
        // still present keeps updating.
        assertEquals(View.GONE, row(main, 0).getVisibility());
        assertEquals("100°C", reading(main, 1));

        // An empty list shows the insert-probes message, and a dropped link replaces it with the
        // broken-connection message.
        thermometer.send("{\"t\":[]}");
        idle();
        assertEquals(app.getString(R.string.insert_probes), message(main));

        thermometer.dropConnection();
        idle();
        assertEquals(app.getString(R.string.connection_broken), message(main));
    }

    @Test
    public void aReadingAtTheTargetRaisesTheAlarmAndTellsTheThermometerUntilOkOrTwoBelow() {
        soundOn();
        Thermometer thermometer = connectedThermometer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Fish, the first default food, is done at 72.
        thermometer.send("{\"t\":[{\"p1\":71}]}");
        idle();
        // One degree below the target raises nothing, and no alarm handler is created.
        assertTrue(AlarmHandler.list_.isEmpty());
        thermometer.send("{\"t\":[{\"p1\":72}]}");
        idle();
        // At 72 the dialog names probe 1 and its player sounds. The app also writes an alarm
        // naming p1 to the thermometer, and it posts no notification while the screen is in front.
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals(app.getString(R.string.Px_is_ready, "1"), ((TextView) alarm.findViewById(R.id.tv_message)).getText());
        assertTrue(AlarmHandler.list_.get(0).mMediaPlayer.isPlaying());
        assertEquals("{\"alarm\": \"p1\"}", thermometer.lastWritten());
        assertEquals(0, shadowOf(notifications).size());

        // Confirming closes the dialog and writes alarm false to the thermometer.
        alarm.findViewById(R.id.bt_ensure).performClick();
        idle();
        assertFalse(alarm.isShowing());
        assertEquals("{\"alarm\": false}", thermometer.lastWritten());

        // Latched: 73 raises nothing new; 71 keeps it; 70, two below, clears it.
        thermometer.send("{\"t\":[{\"p1\":73}]}");
        idle();
        // The latest dialog is still the first one, so 73 created none; 70 then clears the latch
        // so that a later crossing can alarm again.
        assertEquals(alarm, ShadowDialog.getLatestDialog());
        thermometer.send("{\"t\":[{\"p1\":70}]}");
        idle();

        // Behind another screen the alarm also posts a notification, which clearing removes.
        controller.pause().stop();
        thermometer.send("{\"t\":[{\"p1\":75}]}");
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // 75 after the clear raises a new dialog and one notification, and dropping to 70
        // dismisses both.
        assertEquals(1, shadowOf(notifications).size());
        thermometer.send("{\"t\":[{\"p1\":70}]}");
        idle();
        assertFalse(second.isShowing());
        assertEquals(0, shadowOf(notifications).size());

        // A probe below its target with no alarm up leaves the other probe's notification.
        thermometer.send("{\"t\":[{\"p1\":72},{\"p2\":30}]}");
        idle();
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void theTargetIsChosenByDonenessAndByFoodFromTheFoodList() {
        Thermometer thermometer = connectedThermometer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        thermometer.send("{\"t\":[{\"p1\":30}]}");
        idle();
        ShotView probe = row(main, 0).findViewById(R.id.ct_shot_list_view);

        // The food type opens the food list; beef picked there shows in the row.
        probe.findViewById(R.id.show_view_dev_c).performClick();
        // Tapping the reading opens a popup; its food-type row closes the popup and starts the
        // food list for a result.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rl_food_type).performClick();
        assertFalse(popup.isShowing());
        Intent request = shadowOf(main).getNextStartedActivity();
        FoodChoiceActivity choice = Robolectric.buildActivity(FoodChoiceActivity.class, request).setup().get();
        // Item 2 of the food list is beef, which shows a 68°C target, and the result is delivered
        // back to the main screen by hand.
        FoodChoiceActivityTest.pick(choice, 2);
        shadowOf(main).receiveResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("Beef", ((TextView) probe.findViewById(R.id.shot_view_display)).getText());
        assertEquals("68°C", ((TextView) probe.findViewById(R.id.shot_view_c)).getText());

        // The doneness dialog sets the level.
        idleFor(1);
        probe.findViewById(R.id.show_view_dev_c).performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        // The popup shows the current 68°C target, and its doneness button opens a dialog whose
        // rare level is 52°C.
        assertEquals("68°C", ((TextView) popup.getContentView().findViewById(R.id.tv_food_welltemp1)).getText());
        popup.getContentView().findViewById(R.id.rl_food_but).performClick();
        Dialog doneness = ShadowDialog.getLatestDialog();
        assertEquals("52°C", ((TextView) doneness.findViewById(R.id.bt_rare)).getText());
        // Choosing rare closes the dialog and sets both the row's target and its doneness label.
        doneness.findViewById(R.id.rl_rare).performClick();
        assertFalse(doneness.isShowing());
        assertEquals("52°C", ((TextView) probe.findViewById(R.id.shot_view_c)).getText());
        assertEquals(app.getString(R.string.rare), ((TextView) probe.findViewById(R.id.shot_view_c_name)).getText());

        // A row built in code takes the food list's answer too.
        ShotView built = new ShotView(main);
        // setActivityResult points the next food-list result at this row, so replaying the same
        // result sets its food.
        main.setActivityResult(built);
        shadowOf(main).receiveResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("Beef", ((TextView) built.findViewById(R.id.shot_view_display)).getText());
    }

    @Test
    public void testModeFeedsChangingReadingsWithoutAThermometer() {
        // With this static flag set and no thermometer connected, the main screen produces
        // readings on its own.
        InitializeBlutoothActivity.isTestMode = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1);
        // Readings taken one second apart differ, and the second probe's row is visible as well.
        String first = reading(main, 0);
        assertTrue(first.endsWith("°C"));
        idleFor(1);
        assertFalse(first.equals(reading(main, 0)));
        assertEquals(View.VISIBLE, row(main, 1).getVisibility());
    }

    @Test
    public void theProbeRowPreviewShowsOneRowNamedTestName() {
        // Loads the preview activity and checks the name text of its single row.
        TestShotViewAct preview = Robolectric.buildActivity(TestShotViewAct.class).setup().get();
        assertEquals("TestName", ((TextView) preview.findViewById(R.id.show_view_ct_name)).getText());
    }
}
