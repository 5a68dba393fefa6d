package com.dortanor.jianghu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dortanor.jianghu.activity.LoginActivity;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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

    /** A user on the stand-in server, with the password hash the app sends; returns its id. */
    public static int addUser(String phone, String password, boolean verified) throws Exception {
        return server().insert("user", "mobphone", phone, "password", MD5EncodeUtil.encodePassword(password),
                "idstate", verified);
    }

    /** Logs in through the login screen, as a person does; returns the finished login screen. */
    public static LoginActivity signIn(String phone, String password) throws Exception {
        server();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.attemptLogin(null);
        waitFor(login::isFinishing);
        return login;
    }
}
