/*
 * Keeps a static reference to the running Application and binds BluetoothService with
 * BIND_AUTO_CREATE from onCreate, so the service is created on demand and stays bound for the life
 * of the process. The connection callback stores or clears the service reference that getService
 * hands out. Callers get null before binding completes and after an unexpected disconnect.
 */
package com.bellarex.thermometer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bellarex.thermometer.service.BluetoothService;

/**
 * Binds BluetoothService for the whole process and hands it out to the screens.
 */
public class App extends Application {
    private static App instance;
    private BluetoothService mBluetoothService;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder works only because the service runs in this same process.
            mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
        }
    };

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before binding so that static helpers reaching the Application through getInstance
        // work as soon as onCreate runs.
        instance = this;
        bindService(new Intent(this, BluetoothService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Null until the service is bound.
     */
    public BluetoothService getService() {
        return mBluetoothService;
    }
}
