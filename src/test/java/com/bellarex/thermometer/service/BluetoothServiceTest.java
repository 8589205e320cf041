/*
 * Checks how the Bluetooth service fans events out to listeners and how it behaves once the device
 * is gone. Listeners are registered under integer keys and receive each event's tag and message.
 * After key 2 is unregistered, only listener 1 sees later events. After a disconnect, writes must
 * not reach the device and a scan with the adapter off must fail.
 */
package com.bellarex.thermometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.bellarex.stubs.Thermometer;
import com.bellarex.thermometer.GrillTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BluetoothServiceTest extends GrillTest {
    @Test
    public void eventsReachEveryListenerUntilItUnregistersAndNothingIsWrittenOnceDisconnected() {
        BluetoothService service = app.getService();
        final List<String> first = new ArrayList<>();
        final List<String> second = new ArrayList<>();
        service.registListener(1, (tag, flag, message) -> first.add(tag + ":" + message));
        service.registListener(2, (tag, flag, message) -> second.add(tag + ":" + message));
        // connectedThermometer comes from GrillTest; its connection event is the first record each
        // listener gets.
        Thermometer thermometer = connectedThermometer();
        thermometer.send("{\"t\":[]}");
        service.unregistListener(2);
        thermometer.send("{\"t\":[{\"p1\":1}]}");
        thermometer.dropConnection();
        // Listener 1 gets four events: connected, the empty packet, the p1 packet, and
        // disconnected. Listener 2 got only the first two before it was removed.
        assertEquals(4, first.size());
        assertEquals(BluetoothService.TAG_CONNECTED + ":" + thermometer.address(), first.get(0));
        assertEquals(BluetoothService.TAG_DATA + ":{\"t\":[{\"p1\":1}]}", first.get(2));
        assertEquals(BluetoothService.TAG_DISCONNECTED + ":" + thermometer.address(), first.get(3));
        assertEquals(2, second.size());

        // After the disconnect, a write to service ffe5 and characteristic ffe9 must not arrive at
        // the device.
        service.writeValue("ffe5", "ffe9", "{\"alarm\": false}");
        assertNotEquals("{\"alarm\": false}", thermometer.lastWritten());
        // With the adapter turned off, scanDevice returns false and takes no callback action.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(service.scanDevice(device -> { }));
    }
}
