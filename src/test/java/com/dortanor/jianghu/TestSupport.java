package com.dortanor.jianghu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests and the start: the stand-in server, and waiting for its answers. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** The stand-in server on a free loopback port, started once; the app's server setting points at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("jianghu.server", server.appUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
