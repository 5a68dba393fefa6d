/*
 * Test helpers for the map screen. They give unique places and phone numbers from one shared
 * counter, a signed-in MainActivity, GPS fixes fed through Robolectric's location manager, and
 * lookups that read the map's child views as markers and info window.
 */
package com.dortanor.jianghu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the map, search and Wi-Fi job tests: a signed-in main screen, positions, markers. */
public final class MapJobs {
    /**
     * Shared by freshPlace and mainScreen, so every call gets a new number and no two tests reuse
     * a place or a phone.
     */
    private static final AtomicInteger count = new AtomicInteger();

    private MapJobs() {
    }

    /** A point of its own for each call, over 20 km from the others (the server searches 5 km around). */
    public static double[] freshPlace() {
        // Count 1 gives (-30.2, 150.5) and count 2 gives (-30.4, 150.5); 0.2° of latitude is about
        // 22 km. The latitude stays valid only while the count is below 300.
        return new double[]{-30 - count.incrementAndGet() * 0.2, 150.5};
    }

    /** Signs a fresh user in and starts MainActivity with the intent the login screen started. */
    public static MainActivity mainScreen() throws Exception {
        // Count 7 gives "14708080007"; counts above 9999 make the number longer.
        String phone = String.format("1470808%04d", count.incrementAndGet());
        TestSupport.addUser(phone, "secret8", true);
        // The login screen's own intent is used, so MainActivity gets whatever extras login
        // passes.
        Intent intent = shadowOf(TestSupport.signIn(phone, "secret8")).getNextStartedActivity();
        // Granted before setup, which takes the activity through create, start and resume, so the
        // screen can listen for location from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A GPS fix, as the platform reports it. */
    public static void fix(double[] place) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        location.setAccuracy(10);
        // Both clocks are set to now, so the fix looks current to any code that checks its age.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Presses a dialog's button and lets its handler run. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map's markers showing this icon, in the order they were added. */
    public static List<ImageView> markers(View map, int icon) {
        List<ImageView> markers = new ArrayList<>();
        // The map view is treated as a ViewGroup whose ImageView children are markers, matched by
        // the resource their drawable was created from.
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            View child = ((ViewGroup) map).getChildAt(i);
            if (child instanceof ImageView
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == icon) {
                markers.add((ImageView) child);
            }
        }
        return markers;
    }

    /** The map's info window, or null. */
    public static View window(View map) {
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            // The first child that is not an ImageView is taken as the info window.
            if (!(((ViewGroup) map).getChildAt(i) instanceof ImageView)) {
                return ((ViewGroup) map).getChildAt(i);
            }
        }
        return null;
    }

    /** The shop name in the map's info window, or null without one. */
    public static String windowName(View map) {
        View window = window(map);
        return window == null ? null
                : ((TextView) window.findViewById(R.id.tv_search_result_item_goods_name)).getText().toString();
    }
}
