/*
 * Callback through which BluetoothService reports each device found by an LE scan.
 */
package com.bellarex.thermometer.service;

import android.bluetooth.BluetoothDevice;

public interface IScanInfoListener {
    void onScan(BluetoothDevice device);
}
