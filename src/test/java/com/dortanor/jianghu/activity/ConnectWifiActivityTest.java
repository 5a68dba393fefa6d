/*
 * Checks the Wi-Fi screen opened from the main screen. It lists the device's scan results, counts
 * the free hotspots that nearby shops share, maps them, and asks to turn Wi-Fi on when it is off.
 * Setup gives every test a scan with the single network HomeNet. Each test builds
 * ConnectWifiActivity from the intent that wifiButton supplies.
 */
package com.dortanor.jianghu.activity;

import static com.dortanor.jianghu.MapJobs.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.MapJobs;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectWifiActivityTest {
    private WifiManager wifi;

    /**
     * This runs before each test, so every ConnectWifiActivity built sees exactly one scanned
     * network, HomeNet at level -65.
     */
    @Before
    public void scanFindsHomeNet() {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.level = -65;
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
    }

    /** The intent the main screen's Wi-Fi button starts, with a position at the place. */
    private static Intent wifiButton(MainActivity main, double[] here) throws Exception {
        // The position has to be fixed before the click, because the first test shows that a click
        // without a fix sends no lat extra.
        MapJobs.fix(here);
        TestSupport.waitFor(() -> true);
        main.findViewById(R.id.ll_wifi).performClick();
        // getNextStartedActivity takes the intent off the queue, so a later call sees only intents
        // started after this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectWifiActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String row(ListView list, int index, int id) {
        // Inflates the row fresh, with no convertView, and reads the text of one of its views.
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void wifiNearMeListsTheScanAndMapsTheSharedHotspots() throws Exception {
        StubServer server = TestSupport.server();
        double[] here = MapJobs.freshPlace();
        // Two shops near the place each share one hotspot; these come from the server and are
        // counted apart from the device scan.
        int cafe = server.insert("shop", "fullname", "Cafe", "pointx", here[0] + 0.001, "pointy", here[1]);
        server.insert("wifi", "shopid", cafe, "ssid", "Cafe-free", "password", "coffee12");
        int bakery = server.insert("shop", "fullname", "Bakery", "pointx", here[0], "pointy", here[1] + 0.003);
        server.insert("wifi", "shopid", bakery, "ssid", "Bakery-free", "password", "bread123");
        MainActivity main = MapJobs.mainScreen();
        main.findViewById(R.id.ll_wifi).performClick();
        // Clicking before any fix consumes an intent without lat, so wifiButton below gets its own
        // intent.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra("lat"));
        Intent intent = wifiButton(main, here);
        assertEquals(here[0], intent.getDoubleExtra("lat", 0), 0);

        ConnectWifiActivity screen = Robolectric.buildActivity(ConnectWifiActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.wifi_list);
        // The list holds only HomeNet, because it shows the device's scan and not the server's
        // hotspots.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("HomeNet", row(list, 0, R.id.tv_wifi_name));
        // The row shows HomeNet's level of -65 as 35%.
        assertEquals("35%", row(list, 0, R.id.tv_wifi_info));
        TextView hotspots = (TextView) screen.findViewById(R.id.tv_wifi_num);
        // The count arrives from the server asynchronously; the label reads "view the positions of
        // 2 free hotspots nearby".
        TestSupport.waitFor(() -> "查看附近的2个免费热点位置".equals(hotspots.getText().toString()));

        hotspots.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WifMapActivity.class.getName(), next.getComponent().getClassName());
        WifMapActivity map = Robolectric.buildActivity(WifMapActivity.class, next).setup().get();
        assertEquals(2, markers(map.findViewById(R.id.wifi_map), R.mipmap.wifi_map_marker).size());
    }

    @Test
    public void withWifiOffItAsksToTurnItOnOrLeaves() throws Exception {
        Intent intent = wifiButton(MapJobs.mainScreen(), MapJobs.freshPlace());
        // Wi-Fi is switched off before the screen is built, so the screen finds it disabled at
        // start-up.
        wifi.setWifiEnabled(false);
        ConnectWifiActivity screen = Robolectric.buildActivity(ConnectWifiActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.wifi_list);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先打开Wifi", shadowOf(ask).getMessage().toString());
        assertEquals(0, list.getAdapter().getCount());
        // The dialog asked "please turn on Wifi first"; its positive button turns Wi-Fi on, and
        // the same list then fills from the scan.
        MapJobs.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("HomeNet", row(list, 0, R.id.tv_wifi_name));

        wifi.setWifiEnabled(false);
        // A new screen is built from the same intent with Wi-Fi off again, and the negative button
        // leaves it.
        ConnectWifiActivity again = Robolectric.buildActivity(ConnectWifiActivity.class, intent).setup().get();
        MapJobs.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }
}
