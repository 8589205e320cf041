/*
 * Checks AlarmHandler's static list of open alarms, with TestShotViewAct as the host screen. Each
 * ShowTimerDialog call adds an entry tagged with its flag. cancel closes the entries whose flag
 * matches, and "all" closes every entry. A ShotView raises or clears its probe's alarm as its
 * value moves around the target. The list is static, and these tests rely on it being empty at the
 * start of each test.
 */
package com.bellarex.thermometer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellarex.GrillNow2.R;
import com.bellarex.test.TestShotViewAct;
import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.ui.view.ShotView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

public class AlarmHandlerTest extends GrillTest {
    @Test
    public void cancelClosesTheAlarmsOfItsFlagOnlyAndAllClosesEvery() {
        TestShotViewAct screen = Robolectric.buildActivity(TestShotViewAct.class).setup().get();
        AlarmHandler.ShowTimerDialog(screen, "a", "P1");
        AlarmHandler.ShowTimerDialog(screen, "b", "P2");
        AlarmHandler.ShowTimerDialog(screen, "c", "P2");
        // No alarm has flag P3, so nothing closes and all three entries stay.
        AlarmHandler.cancel("P3");
        assertEquals(3, AlarmHandler.list_.size());
        // Both P2 alarms close and leave the list. The remaining P1 alarm must still be showing.
        AlarmHandler.cancel("P2");
        assertEquals(1, AlarmHandler.list_.size());
        assertTrue(AlarmHandler.list_.get(0).alarmDialog.isShowing());
        AlarmHandler.cancel("all");
        assertTrue(AlarmHandler.list_.isEmpty());
    }

    @Test
    public void aToneThatCannotBeLoadedLeavesTheAlarmSilentButShown() {
        soundOn();
        // alarm_beep_01 is the tone ShowTimerDialog loads here. If it fails to load, the dialog
        // still shows but mMediaPlayer stays null.
        ShadowMediaPlayer.addException(toneSource(R.raw.alarm_beep_01), new IOException());
        TestShotViewAct screen = Robolectric.buildActivity(TestShotViewAct.class).setup().get();
        AlarmHandler.ShowTimerDialog(screen, "a", "P1");
        assertTrue(AlarmHandler.list_.get(0).alarmDialog.isShowing());
        assertNull(AlarmHandler.list_.get(0).mMediaPlayer);
    }

    @Test
    public void aProbeAlarmStaysLatchedOneBelowTheTargetAndClearsTwoBelow() {
        TestShotViewAct screen = Robolectric.buildActivity(TestShotViewAct.class).setup().get();
        ShotView probe = screen.findViewById(R.id.test_shot_view);
        probe.setName("P1");
        // 72 is expected to reach the probe's target and raise one alarm. 71, one below, keeps it
        // latched, while 70, two below, clears it. 73 raises it again.
        probe.setValue(72);
        probe.setValue(71);
        assertEquals(1, AlarmHandler.list_.size());
        probe.setValue(70);
        assertTrue(AlarmHandler.list_.isEmpty());
        probe.setValue(73);
        assertFalse(AlarmHandler.list_.isEmpty());
    }
}
