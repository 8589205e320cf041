/*
 * Covers the Bluetooth setup screen: no BLE support, Bluetooth turned off, how the scan lists
 * thermometers, how a tap connects and leads to MainActivity, and the test button. Scan state is
 * read from the shadow adapter's LE scan callbacks: one while a scan runs and none otherwise.
 * Thermometer objects advertise, connect and send data as devices seen by the screen.
 */
package com.bellarex.thermometer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarex.GrillNow2.R;
import com.bellarex.stubs.Thermometer;
import com.bellarex.thermometer.GrillTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

public class InitializeBlutoothActivityTest extends GrillTest {
    private InitializeBlutoothActivity open() {
        InitializeBlutoothActivity screen = Robolectric.buildActivity(InitializeBlutoothActivity.class).setup().get();
        // The screen does its Bluetooth set-up 2 s after opening, so without this idle no scan or
        // dialog would exist yet.
        idleFor(2);
        return screen;
    }

    @Test
    public void withoutBluetoothLeTheNotSupportedDialogShowsAtStartAndOnScan() {
        // Reporting no BLE feature must lead to the not-supported dialog instead of a scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        InitializeBlutoothActivity screen = open();
        // The dialog appears twice: first from the set-up, then from the Scan tap at the end of
        // the first pass. Each time its cancel button is hidden and OK closes it.
        for (int i = 0; i < 2; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.device_not_supported),
                    ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.bt_cancel).getVisibility());
            dialog.findViewById(R.id.bt_ensure).performClick();
            assertFalse(dialog.isShowing());
            screen.findViewById(R.id.bt_open_bluethooth).performClick();
        }
        // No scan must have started at any point.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void withBluetoothOffTheAppAsksToTurnItOnAndScansOnceItIsOn() {
        // With the adapter off, the screen asks to enable Bluetooth and does not scan yet.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        InitializeBlutoothActivity screen = open();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once the adapter is on and RESULT_OK comes back for that request, exactly one scan
        // starts.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    @Test
    public void scanListsEachThermometerOnceNumberedFromOneAndIgnoresOtherDevices() {
        InitializeBlutoothActivity screen = open();
        Thermometer first = new Thermometer("00:11:22:33:44:01", Thermometer.NAME);
        Thermometer second = new Thermometer("00:11:22:33:44:02", "grill now 2");
        first.advertise();
        second.advertise();
        // first advertises twice but must be listed once. The Headphones device and the device
        // with no name must be left out.
        first.advertise();
        new Thermometer("00:11:22:33:44:03", "Headphones").advertise();
        new Thermometer("00:11:22:33:44:04", null).advertise();
        idle();

        LinearLayout devices = screen.findViewById(R.id.ly_devices);
        assertEquals(2, devices.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Rows are numbered from 1 in the order their devices were found.
            assertEquals(String.valueOf(i + 1), ((TextView) devices.getChildAt(i).findViewById(R.id.tv_index)).getText());
        }
        assertEquals("Grill-Thermometer", ((TextView) devices.getChildAt(0).findViewById(R.id.tv_title)).getText());
        assertEquals("grill now 2", ((TextView) devices.getChildAt(1).findViewById(R.id.tv_title)).getText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_logo).getVisibility());

        // The scan ends on its own after 10 s; Scan starts a fresh one.
        idleFor(9);
        // At 9 s the scan is still registered, and at 10 s it has ended. Scan starts a new one and
        // clears the old rows.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        idleFor(1);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        screen.findViewById(R.id.bt_open_bluethooth).performClick();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        assertEquals(0, devices.getChildCount());
    }

    @Test
    public void tappingAThermometerConnectsAndItsFirstDataOpensTheMainScreenAndItIsKeptForNextTime() {
        InitializeBlutoothActivity screen = open();
        Thermometer thermometer = new Thermometer("00:11:22:33:44:01", Thermometer.NAME);
        thermometer.advertise();
        idle();
        assertFalse(thermometer.isConnected());

        ((LinearLayout) screen.findViewById(R.id.ly_devices)).getChildAt(0).performClick();
        // Tapping a row shows a progress dialog with the connecting text and connects at once.
        assertEquals(app.getString(R.string.connecting),
                shadowOf((android.app.ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage().toString());
        assertTrue(thermometer.isConnected());
        // The first data packet ends the screen and starts MainActivity.
        thermometer.send("{\"t\":[{\"p1\":72}]}");
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The next start connects to the same thermometer without a tap.
        open();
        // The address was kept. On the next start the same address connects when it advertises,
        // and a repeat advertisement opens no second connecting dialog.
        Thermometer same = new Thermometer(thermometer.address(), Thermometer.NAME);
        same.advertise();
        idle();
        assertTrue(same.isConnected());
        Dialog connecting = ShadowDialog.getLatestDialog();
        same.advertise();
        idle();
        assertEquals(connecting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aConnectionThatTimesOutIsTriedAgainWithTheTappedThermometer() {
        InitializeBlutoothActivity screen = open();
        Thermometer first = new Thermometer("00:11:22:33:44:01", Thermometer.NAME);
        Thermometer second = new Thermometer("00:11:22:33:44:02", Thermometer.NAME);
        first.advertise();
        second.advertise();
        idle();
        ((LinearLayout) screen.findViewById(R.id.ly_devices)).getChildAt(0).performClick();
        idleFor(3);
        assertTrue(first.isConnected());
        assertFalse(second.isConnected());
    }

    @Test
    public void theTestButtonOpensTheMainScreenInTestMode() {
        ActivityController<InitializeBlutoothActivity> controller = Robolectric.buildActivity(InitializeBlutoothActivity.class).setup();
        InitializeBlutoothActivity screen = controller.get();
        screen.findViewById(R.id.bt_test).performClick();
        // isTestMode is a static flag, so it stays set after the screen is gone.
        assertTrue(InitializeBlutoothActivity.isTestMode);
        assertTrue(screen.isFinishing());
        // Closed before its 2 s set-up, the screen starts no scan.
        controller.pause().stop().destroy();
        // Idling past the 2 s set-up shows that the closed screen did not scan later.
        idleFor(2);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // The test button must have started MainActivity.
        next(screen, MainActivity.class);
    }
}
