/*
 * Test helpers for asynchronous replies: until polls a condition while running the main looper,
 * and offline runs steps with the proxy ports pointed at a closed port.
 */
package com.velleno.bodhi.community.cn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the stand-in backend's reply: OkHttp answers on its own thread, and the presenters'
 * Handlers get it when the main looper is idled.
 */
public class Wait {

    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The ten-second limit counts from the start of the call and covers the whole wait.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked again so that a reply handled by idle costs no sleep.
            if (!done.getAsBoolean()) Thread.sleep(10);
        }
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps with the network down: the app's calls reach a closed port and fail as they do
     * with no connection. The backend's ports are set back afterwards.
     */
    public static void offline(Steps steps) throws Exception {
        // Both properties must already hold values; otherwise the restore in finally throws on a
        // null value.
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }
}
