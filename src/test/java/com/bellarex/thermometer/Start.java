/*
 * Drives the whole launch path once in Robolectric and prints each stage instead of asserting. It
 * goes from the splash screen to the Bluetooth screen, through the scan result and the connection,
 * to the first readings on the main screen. Each step depends on the one before: next is given the
 * current screen and the class of the screen that should follow it.
 */
package com.bellarex.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.stubs.Thermometer;
import com.bellarex.thermometer.ui.InitializeBlutoothActivity;
import com.bellarex.thermometer.ui.LoadingActivity;
import com.bellarex.thermometer.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher would, in Robolectric, with the thermometer stand-in in range,
 * and prints the screens that it reaches: mvn -q test -Dtest=Start
 */
public class Start extends GrillTest {
    private static void print(Activity screen, String what) {
        // Prefixes each message with the screen's simple class name so the output shows where the
        // app is.
        System.out.println(screen.getClass().getSimpleName() + ": " + what);
    }

    @Test
    public void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        print(screen, "splash");
        // The splash screen is idled for 3 s before the test expects InitializeBlutoothActivity to
        // follow it.
        idleFor(3);
        screen = next(screen, InitializeBlutoothActivity.class);
        Thermometer thermometer = new Thermometer("00:11:22:33:44:01", Thermometer.NAME);
        // The thermometer only advertises after the 2 s idle, once the Bluetooth screen has had
        // time to start scanning.
        idleFor(2);
        thermometer.advertise();
        idle();
        ViewGroup devices = screen.findViewById(R.id.ly_devices);
        print(screen, devices.getChildCount() + " thermometer(s) found, tapping the first");
        // Tapping the first row connects. The first data packet, JSON with probe readings p1 = 72
        // and p2 = 65, is what moves the app on to MainActivity.
        devices.getChildAt(0).performClick();
        thermometer.send("{\"t\":[{\"p1\":72},{\"p2\":65}]}");
        idle();
        screen = next(screen, MainActivity.class);
        thermometer.send("{\"t\":[{\"p1\":73},{\"p2\":66}]}");
        idle();
        // Shows what the main screen displays after the second packet, with p1 = 73 and p2 = 66.
        print(screen, "probe readings " + ((TextView) screen.findViewById(R.id.show_view_dev_c)).getText());
    }
}
