/*
 * Runs a bound Bluetooth LE link. scanDevice reports found devices to one scan listener, and
 * connect opens a GATT client. The GATT callback turns connection changes and notified
 * characteristic values into tagged messages for every registered receive listener. Once
 * connected, service discovery enables notifications on each notifying characteristic. writeValue
 * sends text to a characteristic named by 16-bit UUIDs. mGatt and mConnected hold the link state
 * that the callback, connect and disConnect share.
 */
package com.bellarex.thermometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bellarex.thermometer.util.CBXManageLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thermometer's Bluetooth LE link: scans, connects over GATT, passes what the thermometer
 * sends to every registered listener and writes the app's messages to it.
 */
public class BluetoothService extends Service {
    private static final String TAG = "BluetoothService";
    /**
     * Listener tags: a message from the thermometer, the address once connected, the connection
     * lost.
     */
    public static final int TAG_DATA = 2;
    public static final int TAG_CONNECTED = 5;
    public static final int TAG_DISCONNECTED = 6;
    /**
     * The Client Characteristic Configuration descriptor, which has to be written before a device
     * will send notifications.
     */
    private static final UUID CLIENT_CONFIG = uuid("2902");

    private final IBinder mBinder = new LocalBinder();
    /**
     * Keyed by an integer the caller picks, so registering twice under one key replaces the
     * earlier listener. The concurrent map lets dispatch iterate on a Bluetooth callback thread
     * while screens register or unregister on the main thread.
     */
    private final Map<Integer, IReceiveInfoListener> mListeners = new ConcurrentHashMap<>();
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mGatt;
    private boolean mConnected = false;
    private IScanInfoListener mScanListener;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Stays null on a device without Bluetooth, and the methods that use the adapter check it
        // first.
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * A 16-bit UUID such as "ffe5" in the Bluetooth base UUID.
     */
    private static UUID uuid(String shortUuid) {
        // Example: "ffe5" gives 0000ffe5-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public void registListener(int key, IReceiveInfoListener listener) {
        mListeners.put(key, listener);
    }

    public void unregistListener(int key) {
        mListeners.remove(key);
    }

    private void dispatch(int tag, String message) {
        CBXManageLog.D(TAG, "dispatch:" + tag + "," + message);
        for (IReceiveInfoListener listener : mListeners.values()) {
            // The flag is always 0. Listeners run on the calling thread, which for GATT events is
            // not the main thread, so UI listeners must post to their own handler.
            listener.onReceiveData(tag, 0, message);
        }
    }

    /**
     * Answers "true" when an adapter is there and on, else "false".
     */
    public void setUpBluetooth(IReceiveInfoListener listener) {
        // Answers at once on the caller's thread with tag 0.
        listener.onReceiveData(0, 0, String.valueOf(mAdapter != null && mAdapter.isEnabled()));
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Reading the field once into a local means a stopScan on another thread between the
            // check and the call cannot null it out.
            IScanInfoListener listener = mScanListener;
            if (listener != null) {
                listener.onScan(device);
            }
        }
    };

    /**
     * Starts an LE scan whose finds go to listener; false when no scan could start.
     */
    public boolean scanDevice(IScanInfoListener listener) {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return false;
        }
        // Any earlier scan is stopped first, so only one scan runs and only the newest listener
        // receives results.
        stopScan();
        mScanListener = listener;
        return mAdapter.startLeScan(mLeScanCallback);
    }

    public void stopScan() {
        // stopLeScan is called only while a listener set by scanDevice is present.
        if (mAdapter != null && mScanListener != null) {
            mAdapter.stopLeScan(mLeScanCallback);
        }
        mScanListener = null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                dispatch(TAG_CONNECTED, address);
                // TAG_CONNECTED is dispatched before discovery, so listeners hear of the
                // connection before notifications are turned on.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                dispatch(TAG_DISCONNECTED, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        // Both steps are needed: the local flag lets the stack deliver
                        // notifications, and the descriptor write asks the device to send them.
                        gatt.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
                        if (config != null) {
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(config);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is read as a string from offset 0 and sent to listeners as TAG_DATA.
            dispatch(TAG_DATA, characteristic.getStringValue(0));
        }
    };

    public void connect(String address) {
        if (mAdapter == null) {
            return;
        }
        if (mGatt != null) {
            // An earlier client is closed first so its callbacks and resources are released.
            // autoConnect false asks for a direct connection attempt.
            mGatt.close();
        }
        mGatt = mAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    public boolean isConnect() {
        return mConnected;
    }

    public void disConnect() {
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
        // The client is closed right after disconnect, so the flag is reset here instead of being
        // left to the callback.
        mConnected = false;
    }

    /**
     * Writes text to characteristic of service, both 16-bit UUIDs, when connected.
     */
    public void writeValue(String service, String characteristic, String text) {
        // Nothing is written when the link is down or when the device lacks the service or
        // characteristic.
        if (mGatt == null || !mConnected) {
            return;
        }
        BluetoothGattService gattService = mGatt.getService(uuid(service));
        BluetoothGattCharacteristic c = gattService == null ? null : gattService.getCharacteristic(uuid(characteristic));
        if (c != null) {
            c.setValue(text);
            mGatt.writeCharacteristic(c);
        }
    }
}
