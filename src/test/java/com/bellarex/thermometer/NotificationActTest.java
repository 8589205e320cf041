/*
 * Checks, in Robolectric, the alarm screen's tone and its status-bar notification. The first test
 * builds NotificationAct three times: with sound on, with the alarm stream at zero volume, and
 * with a tone that fails to load. Each time it inspects the MediaPlayer the screen made. The
 * second test posts and removes the notification through the screen's static notity and cancel
 * helpers. Both use the app object and helpers such as soundOn and toneSource inherited from
 * GrillTest.
 */
package com.bellarex.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.CheckBox;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.bean.SettingUtility;
import com.bellarex.thermometer.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

public class NotificationActTest extends GrillTest {
    @Test
    public void openingItLoopsTheChosenToneOnTheAlarmStreamUntilTheBoxIsTicked() {
        soundOn();
        // Tone setting 1 must select R.raw.alarm_beep_02, as the data source assertion below
        // checks.
        SettingUtility.setAlarmRingTone(1);
        NotificationAct screen = Robolectric.buildActivity(NotificationAct.class).setup().get();
        // The shadow reports what the player was given (data source, stream type) and whether it
        // is really playing, which MediaPlayer itself does not expose.
        ShadowMediaPlayer tone = shadowOf(screen.mMediaPlayer);
        assertEquals(toneSource(R.raw.alarm_beep_02), tone.getDataSource());
        assertTrue(tone.isReallyPlaying());
        assertTrue(screen.mMediaPlayer.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, tone.getTheAudioStreamType());
        ((CheckBox) screen.findViewById(R.id.not_checkBox1)).setChecked(true);
        // Ticking not_checkBox1 is what stops the looping tone.
        assertFalse(tone.isReallyPlaying());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        // With the alarm stream volume at zero, a freshly built screen must not start the tone.
        screen = Robolectric.buildActivity(NotificationAct.class).setup().get();
        assertFalse(shadowOf(screen.mMediaPlayer).isReallyPlaying());

        // A tone that cannot be loaded leaves the screen open and silent.
        soundOn();
        // Registering an IOException for this source makes loading it fail. The screen must then
        // stay open and leave mMediaPlayer null rather than crash.
        ShadowMediaPlayer.addException(toneSource(R.raw.alarm_beep_02), new IOException());
        assertNull(Robolectric.buildActivity(NotificationAct.class).setup().get().mMediaPlayer);
    }

    @Test
    public void notityPostsTheNotificationThatOpensTheMainScreenAndCancelRemovesIt() {
        NotificationAct screen = Robolectric.buildActivity(NotificationAct.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationAct.notity(screen);
        // Notification id 1 is the id notity is expected to post under, and cancel must clear that
        // same id.
        Notification posted = shadowOf(manager).getNotification(1);
        // The notification's content intent must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationAct.cancel(screen);
        assertNull(shadowOf(manager).getNotification(1));
    }
}
