/*
 * Runs the app once outside the test suite: the backend is launched first, then Phone starts the
 * app, and the class of the Activity on top and each visible non-empty text are printed before a
 * PNG of that screen is written. Phone.start must run before top, texts and screenshot, because
 * those read whatever it left on top.
 */
package com.privenex.parent;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import server.BackendStandIn;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app from MainActivity on Robolectric's phone, prints which
 * Activity is showing and its visible texts, with the backend stand-in started first, and saves a screenshot as target/screen.png.
 * Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Launched before any Phone exists, so the requests the app makes at launch already find
        // the backend answering.
        BackendStandIn.launch();
        Phone phone = new Phone();
        phone.start();
        Activity top = phone.top();
        System.out.println("Showing: " + top.getClass().getName());
        for (String text : phone.texts()) {
            System.out.println("  " + text);
        }
        File png = new File("target/screen.png");
        phone.screenshot(png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
