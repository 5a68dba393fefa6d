/*
 * Robolectric tests of the map screen. Each test signs a new user in through MapJobs.mainScreen,
 * adds rows to the test server, hands the screen GPS fixes with MapJobs.fix, and waits with
 * TestSupport.waitFor because server replies arrive on other threads. Markers are told apart by
 * icon: icon_gcoding for status-1 shops, marker_icon_01 for the status-0 shop and marker_icon_04
 * for users.
 */
package com.dortanor.jianghu;

import static com.dortanor.jianghu.MapJobs.markers;
import static com.dortanor.jianghu.MapJobs.windowName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortanor.jianghu.activity.UserSettingsActivity;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.shop.activity.ShopListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call names the screen started
     * after the previous call.
     */
    private static String nextScreen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static int menuMargin(MainActivity main) {
        // Negative while the side menu is hidden, and 0 when it is fully open.
        return ((RelativeLayout.LayoutParams) main.findViewById(R.id.menu).getLayoutParams()).leftMargin;
    }

    /** A fix a second after the last one, at the place, handed to the screen. */
    private static void fixLater(double[] place) {
        // Advancing the paused main looper's clock by a second runs everything due in that time
        // before the fix arrives; the last idle then runs what the fix posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MapJobs.fix(place);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyShopsShowAsMarkersAndTheirWindowsOpenTheShop() throws Exception {
        StubServer server = TestSupport.server();
        double[] here = MapJobs.freshPlace();
        // Offsets in degrees: 0.001 of latitude is about 111 m and 0.003 about 333 m, and 0.006 of
        // longitude near 30° south is about 580 m, so the status-0 shop is the nearest.
        server.insert("shop", "fullname", "Nearest, closed", "pointx", here[0] + 0.001, "pointy", here[1], "status", 0,
                "level", null);
        int open = server.insert("shop", "fullname", "Open", "pointx", here[0] + 0.003, "pointy", here[1], "status", 1);
        server.insert("shop", "fullname", "Open too", "pointx", here[0], "pointy", here[1] + 0.006, "status", 1);
        MainActivity main = MapJobs.mainScreen();
        View map = main.findViewById(R.id.bmapView);

        MapJobs.fix(here);
        // The open-shop markers come from a server reply, so they are awaited, and the other
        // checks run once they are drawn.
        TestSupport.waitFor(() -> markers(map, R.mipmap.icon_gcoding).size() == 2);
        assertEquals(1, markers(map, R.mipmap.marker_icon_01).size());
        assertEquals("Nearest, closed", windowName(map));

        // The first open-shop marker is expected to be "Open", so tapping it moves the window
        // there.
        markers(map, R.mipmap.icon_gcoding).get(0).performClick();
        assertEquals("Open", windowName(map));
        MapJobs.window(map).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the shop's server id and name as extras.
        assertEquals(open, detail.getIntExtra("id", 0));
        assertEquals("Open", detail.getStringExtra("name"));

        // 100 m on, the markers are drawn again once, and the window opened after that stays.
        double[] moved = {here[0] - 0.001, here[1]};
        // From moved, the status-0 shop is 0.002° (about 222 m) away and "Open" is 0.004° away, so
        // the redraw puts the window back on the status-0 shop.
        fixLater(moved);
        TestSupport.waitFor(() -> "Nearest, closed".equals(windowName(map)));
        markers(map, R.mipmap.icon_gcoding).get(0).performClick();
        // A second fix at the same place draws nothing again, so the window opened by the tap
        // stays on "Open".
        fixLater(moved);
        assertEquals("Open", windowName(map));
    }

    @Test
    public void theUserButtonSwitchesToNearbyUsersAndBackToShops() throws Exception {
        StubServer server = TestSupport.server();
        double[] here = MapJobs.freshPlace();
        server.insert("shop", "fullname", "Corner shop", "pointx", here[0] + 0.001, "pointy", here[1]);
        server.insert("user", "pointx", here[0], "pointy", here[1] + 0.002);
        MainActivity main = MapJobs.mainScreen();
        View map = main.findViewById(R.id.bmapView);
        TextView label = (TextView) main.findViewById(R.id.tv_search_user_or_shop_1);
        MapJobs.fix(here);
        TestSupport.waitFor(() -> markers(map, R.mipmap.icon_gcoding).size() == 1);

        main.findViewById(R.id.ll_search_user).performClick();
        // The user markers come from their own server reply, and five are expected.
        TestSupport.waitFor(() -> markers(map, R.mipmap.marker_icon_04).size() == 5);
        assertEquals(0, markers(map, R.mipmap.icon_gcoding).size());
        // The label changes while users are shown and changes back on the second click.
        assertEquals("商", label.getText().toString());
        markers(map, R.mipmap.marker_icon_04).get(0).performClick();
        assertNull(windowName(map));
        // A fix 0.001° (about 111 m) away leaves the user markers as they were.
        fixLater(new double[]{here[0] - 0.001, here[1]});
        assertEquals(5, markers(map, R.mipmap.marker_icon_04).size());

        main.findViewById(R.id.ll_search_user).performClick();
        // Checked right after the click with no waitFor, so the shop marker and the window on the
        // nearest shop must be back by the time performClick returns.
        assertEquals(1, markers(map, R.mipmap.icon_gcoding).size());
        assertEquals(0, markers(map, R.mipmap.marker_icon_04).size());
        assertEquals("Corner shop", windowName(map));
        assertEquals("用", label.getText().toString());
    }

    @Test
    public void withNobodyNearTheMapSaysSoAndLaterFixesLookAgain() throws Exception {
        double[] here = MapJobs.freshPlace();
        MainActivity main = MapJobs.mainScreen();
        View map = main.findViewById(R.id.bmapView);
        MapJobs.fix(here);
        // The first fix finds no shops and shows a toast; the shop inserted afterwards appears
        // only after the later fixes.
        TestSupport.waitFor(() -> "附近还没有商家入驻".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.server().insert("shop", "fullname", "Newly opened", "pointx", here[0] + 0.001, "pointy", here[1]);
        for (int fix = 2; fix <= 3; fix++) {
            fixLater(here);
        }
        TestSupport.waitFor(() -> markers(map, R.mipmap.icon_gcoding).size() == 1);

        main.findViewById(R.id.ll_search_user).performClick();
        TestSupport.waitFor(() -> "附近还没有用户".equals(ShadowToast.getTextOfLatestToast()));
        // With no users near, the map has no children at all, so the shop marker and its window
        // are gone too.
        assertEquals(0, ((ViewGroup) map).getChildCount());
    }

    @Test
    public void menusOpenTheirScreensAndATapOnTheMapClosesThem() throws Exception {
        MainActivity main = MapJobs.mainScreen();
        int shut = menuMargin(main);
        assertTrue(shut < 0);
        main.findViewById(R.id.rl_user_head_icon).performClick();
        // The menu slides in, so its margin is awaited instead of checked at once.
        TestSupport.waitFor(() -> menuMargin(main) == 0);
        main.findViewById(R.id.rl_user_setting).performClick();
        assertEquals(UserSettingsActivity.class.getName(), nextScreen(main));
        main.findViewById(R.id.rl_open_shop).performClick();
        assertEquals(ShopListActivity.class.getName(), nextScreen(main));
        main.findViewById(R.id.ll_alpha).performClick();
        TestSupport.waitFor(() -> menuMargin(main) == shut);

        View searchMenu = main.findViewById(R.id.ll_choose_menu);
        View bottomMenu = main.findViewById(R.id.ll_bottom_menu_content);
        // The search field opens the search menu and the first bottom-menu item opens the bottom
        // menu; a tap on the map then hides both.
        main.findViewById(R.id.edt_search).performClick();
        ((ViewGroup) main.findViewById(R.id.ll_main_bottom_menu)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, searchMenu.getVisibility());
        assertEquals(View.VISIBLE, bottomMenu.getVisibility());
        main.findViewById(R.id.bmapView).performClick();
        assertEquals(View.GONE, searchMenu.getVisibility());
        assertEquals(View.GONE, bottomMenu.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = MapJobs.mainScreen();
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出？", shadowOf(ask).getMessage().toString());
        // The negative button closes the dialog and leaves the screen open; a second back gives a
        // new dialog, whose positive button finishes the screen.
        MapJobs.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        MapJobs.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
