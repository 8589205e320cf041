package com.bellarex.thermometer.service;

public interface IReceiveInfoListener {
    /**
     * tag tells what happened (see BluetoothService's TAG_ constants), message carries its text.
     */
    void onReceiveData(int tag, int flag, String message);
}
