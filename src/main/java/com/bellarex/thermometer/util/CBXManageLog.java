package com.bellarex.thermometer.util;

import android.util.Log;

import com.bellarex.thermometer.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs to the Android log and to the app's log file, which LoadingActivity clears at each start.
 */
public class CBXManageLog {
    private static File logFile() {
        return new File(App.getInstance().getFilesDir(), "log.txt");
    }

    public static synchronized void D(String tag, String msg) {
        Log.d(tag, msg);
        write(tag + ": " + msg + "\n", true);
    }

    public static synchronized void clearLog() {
        write("", false);
    }

    private static void write(String text, boolean append) {
        try (FileWriter writer = new FileWriter(logFile(), append)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("CBXManageLog", e.getMessage());
        }
    }
}
