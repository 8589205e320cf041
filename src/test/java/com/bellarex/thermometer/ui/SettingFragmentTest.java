/*
 * Drives the settings page of the main screen: the temperature unit, the alarm tone, starting over
 * with a new device, and the information page. openWithReading connects the thermometer, builds
 * MainActivity into the shared main field and delivers one probe message. The click and text
 * helpers then act on that activity's views by id, so main must be set before either is called.
 */
package com.bellarex.thermometer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.stubs.Thermometer;
import com.bellarex.thermometer.GrillTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SettingFragmentTest extends GrillTest {
    private MainActivity main;

    private Thermometer openWithReading(String json) {
        Thermometer thermometer = connectedThermometer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        thermometer.send(json);
        idle();
        return thermometer;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * findViewById returns the first match in the view tree, so with only probe 1 reporting, the
     * reading and target ids resolve to its row.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingFahrenheitShowsReadingsTargetsAndThePopupInFahrenheitAndCelsiusBack() {
        openWithReading("{\"t\":[{\"p1\":30}]}");
        assertEquals("30°C", text(R.id.show_view_dev_c));
        click(R.id.rb_index_setting);
        click(R.id.rb_unit_f);
        click(R.id.rb_index_home);
        // 30°C shows as 86°F (30 × 9/5 + 32), and the 72°C fish target shows as 162°F, so 161.6 is
        // rounded.
        assertEquals("86°F", text(R.id.show_view_dev_c));
        assertEquals("162°F", text(R.id.shot_view_c));
        click(R.id.show_view_dev_c);
        assertEquals("162°F", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_food_welltemp1)).getText());

        // Switching back to Celsius restores the original reading text.
        click(R.id.rb_index_setting);
        click(R.id.rb_unit_c);
        click(R.id.rb_index_home);
        assertEquals("30°C", text(R.id.show_view_dev_c));
    }

    @Test
    public void theChosenToneIsTheOneTheNextAlarmPlays() {
        soundOn();
        Thermometer thermometer = openWithReading("{\"t\":[{\"p1\":30}]}");
        click(R.id.rb_index_setting);
        // The third tone, chosen before the reading jumps past the target to 80, is the source
        // that the alarm's player loads and plays.
        click(R.id.rb_tone_3);
        thermometer.send("{\"t\":[{\"p1\":80}]}");
        idle();
        ShadowMediaPlayer tone = shadowOf(AlarmHandler.list_.get(0).mMediaPlayer);
        assertEquals(toneSource(R.raw.alarm_beep_03), tone.getDataSource());
        assertTrue(tone.isReallyPlaying());
    }

    @Test
    public void newDeviceLeadsBackToTheBluetoothScreenWhichForgetsTheSavedThermometer() {
        // An address is saved under info/addr before launch, so that a device advertising at it
        // later shows whether the new screen still connects.
        app.getSharedPreferences("info", 0).edit().putString("addr", "00:11:22:33:44:01").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.rb_index_setting);
        click(R.id.bt_new_device);
        // New device finishes the main screen, and the Bluetooth screen is built here from the
        // intent that was started.
        assertTrue(main.isFinishing());
        InitializeBlutoothActivity screen = Robolectric.buildActivity(InitializeBlutoothActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleFor(2);
        Thermometer saved = new Thermometer("00:11:22:33:44:01", Thermometer.NAME);
        saved.advertise();
        idle();
        // The saved thermometer is listed as one found device, but it is left unconnected.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.ly_devices)).getChildCount());
        assertFalse(saved.isConnected());
    }

    @Test
    public void theInformationPageShowsBySwiping() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_indexpager)).setCurrentItem(3);
        // Page 3 is the fourth fragment, and the first child of its view holds the information
        // title.
        ViewGroup page = (ViewGroup) main.getSupportFragmentManager().getFragments().get(3).getView();
        assertEquals(app.getString(R.string.information), ((TextView) page.getChildAt(0)).getText().toString());
    }
}
