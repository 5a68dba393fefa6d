/*
 * Helpers for the tests and StartApp. They provide one lazily started StubServer, a polling
 * waitFor that runs the main looper until a condition holds, user creation, login through the real
 * login screen, and small view accessors.
 */
package com.dortanor.jianghu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortanor.jianghu.activity.LoginActivity;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Shared by the tests and the start: the stand-in server, and waiting for its answers. */
public final class TestSupport {
    /**
     * Set once by server() and kept from then on.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /** The stand-in server on a free loopback port, started once; the app's server setting points at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the property has to be set before the app
            // reads its server setting, which is why signIn calls server() first.
            server = StubServer.start(0);
            System.setProperty("jianghu.server", server.appUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs main-thread work already posted and only then tests the condition,
            // so a condition that is already true returns after one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is 10 s after the start, and the 20 ms sleep gives other threads time
            // to post their replies.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** A user on the stand-in server, with the password hash the app sends; returns its id. */
    public static int addUser(String phone, String password, boolean verified) throws Exception {
        // The password is stored in the form MD5EncodeUtil.encodePassword gives, and verified sets
        // idstate.
        return server().insert("user", "mobphone", phone, "password", MD5EncodeUtil.encodePassword(password),
                "idstate", verified);
    }

    /** Logs in through the login screen, as a person does; returns the finished login screen. */
    public static LoginActivity signIn(String phone, String password) throws Exception {
        server();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // A null view is passed; the login is complete once the screen finishes, which is awaited
        // below.
        login.attemptLogin(null);
        waitFor(login::isFinishing);
        return login;
    }

    /** Starts the screen the given one asked for, with its intent, and checks which screen it is. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the started screen is of another class, before that screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
