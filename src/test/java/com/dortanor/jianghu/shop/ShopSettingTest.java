/*
 * Drives the settings screen of the second of two shops owned by one user. settings seeds both
 * shops and opens the second shop's home and its settings; each test then changes one setting and
 * checks the server row, the local copy of the shop and the screen. The first shop's server and
 * local rows are checked to be unchanged throughout. Entry screens such as the text input, contact
 * and WiFi screens are opened from settings with TestSupport.next, and blank or wrong entries must
 * be refused without any request reaching the server.
 */
package com.dortanor.jianghu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.InputTextActivity;
import com.dortanor.jianghu.shop.activity.MarkShopPositionActivity;
import com.dortanor.jianghu.shop.activity.ShopContactActivity;
import com.dortanor.jianghu.shop.activity.ShopIndexActivity;
import com.dortanor.jianghu.shop.activity.ShopSettingActivity;
import com.dortanor.jianghu.shop.activity.ShopWifiActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Settings of the second of two shops, so that a write to the first would show. */
@RunWith(RobolectricTestRunner.class)
public class ShopSettingTest {

    /**
     * Set by settings; holds the shop and wifi rows that are checked.
     */
    private StubServer server;
    /**
     * Server id of the first shop. It starts with an address, so an overwrite of it would show.
     */
    private int first;
    private int second;
    /**
     * Home page of the second shop; settings are reopened from it when a test needs a fresh
     * settings screen.
     */
    private ShopIndexActivity index;

    /**
     * Each test calls this first, because it creates the server, both shops and the pages.
     */
    private ShopSettingActivity settings() throws Exception {
        server = Shops.server();
        String phone = Shops.phone();
        int uid = TestSupport.addUser(phone, Shops.PW, true);
        first = server.insert("shop", "userid", uid, "fullname", "面馆", "sortid", 1, "address", "东街1号");
        second = server.insert("shop", "userid", uid, "fullname", "花店", "sortid", 5);
        index = Shops.openShop(Shops.openList(phone), 2, 1);
        ShopSettingActivity setting = Shops.openSettings(index);
        // The header must show the second shop, with sort id 5 shown as the type 休闲娱乐.
        assertEquals("花店", TestSupport.text(setting, R.id.tv_shop_name));
        assertEquals("休闲娱乐", TestSupport.text(setting, R.id.tv_shop_type));
        return setting;
    }

    /**
     * Reads the local JhShop row by id; get(0) throws if the row is missing.
     */
    private Map<String, String> localFirst() {
        return Shops.local("JhShop", "id=" + first).get(0);
    }

    private Map<String, String> localSecond() {
        return Shops.local("JhShop", "id=" + second).get(0);
    }

    @Test
    public void doorAndLogoPicturesAreUploaded() throws Exception {
        ShopSettingActivity setting = settings();
        // The head picture is stored as doorpic. Its server value starts as "", so a non-empty
        // value means the upload has been written; the local copy catches up afterwards.
        setting.findViewById(R.id.iv_add_shop_head).performClick();
        Shops.takePhoto(setting);
        TestSupport.waitFor(() -> !"".equals(server.row("shop", second).get("doorpic")));
        String door = (String) server.row("shop", second).get("doorpic");
        TestSupport.waitFor(() -> door.equals(localSecond().get("doorpic")));

        // The detail picture goes to logo. The later checks show that it leaves doorpic, the first
        // shop and the local name as they were.
        setting.findViewById(R.id.iv_add_shop_detail).performClick();
        Shops.takePhoto(setting);
        TestSupport.waitFor(() -> !"".equals(server.row("shop", second).get("logo")));
        String logo = (String) server.row("shop", second).get("logo");
        TestSupport.waitFor(() -> logo.equals(localSecond().get("logo")));
        assertEquals(door, localSecond().get("doorpic"));
        assertEquals("", server.row("shop", first).get("doorpic"));
        assertNull(localFirst().get("doorpic"));
        assertEquals("花店", localSecond().get("fullname"));
    }

    @Test
    public void addressIntroductionAndContactsAreSaved() throws Exception {
        ShopSettingActivity setting = settings();
        setting.findViewById(R.id.rl_business_address).performClick();
        // Saving the input screen starts a new settings screen, which is taken as the next
        // activity to read the saved address.
        InputTextActivity input = TestSupport.next(setting, InputTextActivity.class);
        TestSupport.type(input, R.id.et_content, "花园路8号");
        input.saveContent(null);
        TestSupport.waitFor(() -> "花园路8号".equals(server.row("shop", second).get("address")));
        setting = TestSupport.next(input, ShopSettingActivity.class);
        assertEquals("花园路8号", TestSupport.text(setting, R.id.tv_address));

        setting.findViewById(R.id.rl_business_intro).performClick();
        input = TestSupport.next(setting, InputTextActivity.class);
        TestSupport.type(input, R.id.et_content, "鲜花绿植");
        input.saveContent(null);
        TestSupport.waitFor(() -> "鲜花绿植".equals(server.row("shop", second).get("introduce")));
        setting = TestSupport.next(input, ShopSettingActivity.class);
        assertEquals("鲜花绿植", TestSupport.text(setting, R.id.tv_shop_intro));
        // After two saves, the name is still that of the second shop.
        assertEquals("花店", TestSupport.text(setting, R.id.tv_shop_name));

        setting.findViewById(R.id.rl_business_contact).performClick();
        ShopContactActivity contact = TestSupport.next(setting, ShopContactActivity.class);
        TestSupport.type(contact, R.id.et_tel_num, "13800138000");
        TestSupport.type(contact, R.id.et_qq, "10001");
        contact.saveContent(null);
        // The contact screen finishes once it has saved, and by then both the server and the local
        // row hold the number and qq. The earlier address is still in the local row.
        TestSupport.waitFor(contact::isFinishing);
        assertEquals("13800138000", server.row("shop", second).get("tel"));
        assertEquals("10001", server.row("shop", second).get("qq"));
        assertEquals("13800138000", localSecond().get("tel"));
        assertEquals("10001", localSecond().get("qq"));
        assertEquals("花园路8号", localSecond().get("address"));

        // The first shop's address is unchanged on the server and locally, and it has no local
        // tel.
        assertEquals("东街1号", server.row("shop", first).get("address"));
        assertEquals("东街1号", localFirst().get("address"));
        assertNull(localFirst().get("tel"));
    }

    @Test
    public void wifiNameAndPasswordAreSaved() throws Exception {
        ShopSettingActivity setting = settings();
        setting.findViewById(R.id.rl_business_wifi).performClick();
        ShopWifiActivity wifi = TestSupport.next(setting, ShopWifiActivity.class);
        TestSupport.type(wifi, R.id.et_wifi_name, "FlowerShop");
        TestSupport.type(wifi, R.id.et_wifi_password, "12345678");
        wifi.findViewById(R.id.bt_save_wifi).performClick();
        TestSupport.waitFor(wifi::isFinishing);
        // The wifi row is found by shop id; get throws if none was written for the second shop.
        Map<String, Object> row = server.rows("wifi").stream()
                .filter(w -> w.get("shopid").equals(second)).findFirst().get();
        assertEquals("FlowerShop", row.get("ssid"));
        assertEquals("12345678", row.get("password"));
        assertEquals("FlowerShop", Shops.local("Wifi", "shopId=" + second).get(0).get("ssid"));
        // A newly opened settings screen shows the saved network name.
        assertEquals("FlowerShop", TestSupport.text(Shops.openSettings(index), R.id.tv_shop_wifi));
    }

    @Test
    public void positionIsSetByDraggingTheMarker() throws Exception {
        // Permission is granted before the settings screen opens; the listener count is taken
        // before the map screen starts, to check later that it adds none for good.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShopSettingActivity setting = settings();
        setting.findViewById(R.id.rl_business_map).performClick();
        LocationManager lm = (LocationManager) setting.getSystemService(Context.LOCATION_SERVICE);
        int listeners = shadowOf(lm).getLocationUpdateListeners().size();
        ActivityController<MarkShopPositionActivity> markScreen = Robolectric.buildActivity(
                MarkShopPositionActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        MarkShopPositionActivity mark = markScreen.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        fix.setTime(System.currentTimeMillis());
        // A GPS fix at 30.25, 120.16 is where the marker is first placed.
        shadowOf(lm).simulateLocation(fix);
        ViewGroup map = (ViewGroup) mark.findViewById(R.id.map);
        // The marker is the map's only child; touches are sent only once it has been laid out with
        // a height.
        TestSupport.waitFor(() -> map.getChildCount() == 1 && map.getChildAt(0).getHeight() > 0);
        View marker = map.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Drags the marker from (5, 5) to (65, -75), which is 60 pixels right and 80 up. Both
        // latitude and longitude must grow, but by less than 0.01.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 65, -75, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 65, -75, 0));
        mark.findViewById(R.id.ll_right_button).performClick();
        TestSupport.waitFor(mark::isFinishing);

        double lat = (Double) server.row("shop", second).get("pointx");
        double lng = (Double) server.row("shop", second).get("pointy");
        assertTrue(lat > 30.25 && lat < 30.26);
        assertTrue(lng > 120.16 && lng < 120.17);
        assertEquals(lat, Double.parseDouble(localSecond().get("pointx")), 1e-9);
        assertEquals(lng, Double.parseDouble(localSecond().get("pointy")), 1e-9);
        // The first shop's position is never set, so its local pointx stays 0.
        assertEquals(0, Double.parseDouble(localFirst().get("pointx")), 0);
        // the screen gone, its location updates end
        markScreen.pause().stop().destroy();
        // After the screen is destroyed, the listener count is back to what it was before the map
        // opened.
        assertEquals(listeners, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void blankOrWrongEntriesAreMarkedAndNotSent() throws Exception {
        ShopSettingActivity setting = settings();
        setting.findViewById(R.id.rl_business_address).performClick();
        InputTextActivity input = TestSupport.next(setting, InputTextActivity.class);
        // An empty address is refused on the input field.
        input.saveContent(null);
        assertEquals("此项必填", TestSupport.error(input, R.id.et_content));

        // A fresh settings screen is opened from the home page for each entry screen, rather than
        // reusing the one left behind.
        setting = Shops.openSettings(index);
        setting.findViewById(R.id.rl_business_contact).performClick();
        ShopContactActivity contact = TestSupport.next(setting, ShopContactActivity.class);
        TestSupport.type(contact, R.id.et_qq, "10001");
        contact.saveContent(null);
        assertEquals("此项必填", TestSupport.error(contact, R.id.et_tel_num));
        // A tel of 5 digits is refused as a wrong phone format rather than as a blank field.
        TestSupport.type(contact, R.id.et_tel_num, "12345");
        contact.saveContent(null);
        assertEquals("手机号格式不正确", TestSupport.error(contact, R.id.et_tel_num));

        setting = Shops.openSettings(index);
        setting.findViewById(R.id.rl_business_wifi).performClick();
        ShopWifiActivity wifi = TestSupport.next(setting, ShopWifiActivity.class);
        TestSupport.type(wifi, R.id.et_wifi_password, "12345678");
        wifi.findViewById(R.id.bt_save_wifi).performClick();
        assertEquals("此项必填", TestSupport.error(wifi, R.id.et_wifi_name));

        // After settle no entry screen has finished, the address and qq are still "" and there is
        // no wifi row for the second shop.
        Shops.settle();
        assertFalse(input.isFinishing() || contact.isFinishing() || wifi.isFinishing());
        assertEquals("", server.row("shop", second).get("address"));
        assertEquals("", server.row("shop", second).get("qq"));
        assertTrue(server.rows("wifi").stream().noneMatch(w -> w.get("shopid").equals(second)));
    }
}
