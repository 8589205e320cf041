/*
 * Stand-in for the Bluetooth LE grill thermometer, a device that is not rebuilt here. It plays the
 * device through Robolectric's Bluetooth shadows: it advertises under the thermometer's name to
 * the app's LE scan, accepts the app's GATT connection, offers a service whose characteristic
 * notifies and the ffe5/ffe9 pair that the app writes to, sends probe messages and shows what the
 * app wrote.
 */
package com.bellarex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class Thermometer implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final String NAME = "Grill Now 2";
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private final BluetoothGattCharacteristic probes;

    public Thermometer(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        probes = new BluetoothGattCharacteristic(uuid("ffe4"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        probes.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public String address() {
        return device.getAddress();
    }

    /**
     * Answers every LE scan running now.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /**
     * Called by the shadow when the app opens a GATT connection: the device accepts it at once.
     */
    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService data = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(probes);
        BluetoothGattService control = new BluetoothGattService(uuid("ffe5"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        control.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(data);
        shadowOf(gatt).addDiscoverableService(control);
        shadowOf(gatt).allowCharacteristicNotification(probes);
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /**
     * Notifies a message such as {"t":[{"p1":72},{"p2":65}]}.
     */
    public void send(String message) {
        byte[] value = message.getBytes(StandardCharsets.UTF_8);
        probes.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, probes, value);
    }

    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /**
     * The last text the app wrote, or null.
     */
    public String lastWritten() {
        byte[] bytes = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
