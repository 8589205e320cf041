/*
 * Checks the splash screen: launching it empties the app's log file, then it waits, finishes and
 * starts the Bluetooth setup screen.
 */
package com.bellarex.thermometer.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bellarex.thermometer.GrillTest;
import com.bellarex.thermometer.util.CBXManageLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends GrillTest {
    @Test
    public void splashClearsTheLogAndOpensTheBluetoothScreenAfterThreeSeconds() throws Exception {
        // Writes an entry before launch so that an emptied log can be told apart from one that was
        // never written.
        CBXManageLog.D("old", "line");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNotNull(splash.findViewById(android.R.id.content));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath()));
        assertFalse(log.contains("old"));

        // Two seconds in, nothing has started; after one more second the splash is finishing and
        // has handed over.
        idleFor(2);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        assertTrue(splash.isFinishing());
        next(splash, InitializeBlutoothActivity.class);
    }
}
