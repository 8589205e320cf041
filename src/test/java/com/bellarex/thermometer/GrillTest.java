/*
 * Base for Robolectric tests. Before each test it marks the device as having Bluetooth LE, turns
 * the default adapter on, switches off test mode and drains the main looper. Helpers make the
 * alarm tones playable, connect the service to a stub thermometer, advance the looper's clock, and
 * launch the next started activity from its intent. After each test it cancels every alarm and
 * closes the shared database helper.
 */
package com.bellarex.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import com.bellarex.GrillNow2.R;
import com.bellarex.stubs.Thermometer;
import com.bellarex.thermometer.bean.db.DataBaseHelper;

import com.bellarex.thermometer.ui.AlarmHandler;
import com.bellarex.thermometer.ui.InitializeBlutoothActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for every test: Bluetooth LE present and on, App's service bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GrillTest {
    protected App app;

    @Before
    public void host() {
        app = App.getInstance();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        InitializeBlutoothActivity.isTestMode = false;
        // Draining the main looper delivers the pending service binding before a test calls
        // app.getService().
        idle();
    }

    @After
    public void tearDown() {
        AlarmHandler.cancel("all");
        // Closes the singleton helper so the next test does not inherit its open database.
        DataBaseHelper.getInstance(app).close();
    }

    /**
     * The alarm volume up and the three tones playable, as on a phone.
     */
    protected void soundOn() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        for (int tone : new int[] {R.raw.alarm_beep_01, R.raw.alarm_beep_02, R.raw.alarm_beep_03}) {
            // Registers each tone's resource URI with a 300 ms duration and no preparation delay,
            // so ShadowMediaPlayer can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(toneSource(tone), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    protected DataSource toneSource(int tone) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + tone);
    }

    /**
     * A thermometer in range that the app's service is connected to.
     */
    protected Thermometer connectedThermometer() {
        Thermometer thermometer = new Thermometer("00:11:22:33:44:01", Thermometer.NAME);
        // The service connects to the stub's address, and connection events then come through the
        // GATT callback.
        app.getService().connect(thermometer.address());
        return thermometer;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        // Advances the main looper's clock, which runs delayed posts such as once-a-second loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Starts the activity that from asked for last, as the system would.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Fails the test when the last started activity is not the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
