package com.dalterix.easypickup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

/**
 * The backend stand-in, started once on 127.0.0.1 and a free port; the app finds it through the
 * easypickup.api.url setting.
 */
public final class Backend {

    public static final BackendServer SERVER = new BackendServer();

    static {
        System.setProperty("easypickup.api.url", SERVER.start(0));
    }

    private Backend() {
    }

    /**
     * Runs the main looper, where Retrofit posts its callbacks, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
