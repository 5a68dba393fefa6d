/*
 * Exercises adding a shop for a verified user. A helper creates the user and one existing shop,
 * opens that shop so it becomes current, and taps the grid cell after it to reach the add form.
 * One test fills the form, checks the new shop on the server and in the local table, then drives
 * the four-licence upload screen, including a cancelled camera. The other checks the
 * required-field errors and that nothing is created. The uid and oldShop fields carry ids from the
 * helper to the assertions.
 */
package com.dortanor.jianghu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.AddShopActivity;
import com.dortanor.jianghu.shop.activity.ShopListActivity;
import com.dortanor.jianghu.shop.activity.ShopVerifyActivity;
import com.dortanor.jianghu.shop.activity.ShopVerifyStatusActivity;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddShopTest {

    /**
     * Set by addShopScreen, which each test calls once, so both ids belong to that test's own
     * user.
     */
    private int uid;
    private int oldShop;

    /** A verified user with one shop, made current by opening it; then the list's add cell. */
    private AddShopActivity addShopScreen() throws Exception {
        String phone = Shops.phone();
        uid = TestSupport.addUser(phone, Shops.PW, true);
        // With one shop for this user, the cell after it sits at grid position 1.
        oldShop = Shops.server().insert("shop", "userid", uid, "fullname", "老店", "sortid", 1);
        ShopListActivity list = Shops.openList(phone);
        Shops.openShop(list, 1, 0);
        // Opening the shop makes it current in the local state. The wait holds until that state's
        // receive-verify flag reads 1 before going on.
        TestSupport.waitFor(() -> DBUtils.getCurrentState(DBUtils.getDatabase(list)).getIsReceiveVerifyState() == 1);
        GridView grid = (GridView) list.findViewById(R.id.gv_shop_list);
        // getView with a null convert view builds a fresh cell for position 1. Its click opens the
        // add screen.
        grid.getAdapter().getView(1, null, grid).performClick();
        return TestSupport.next(list, AddShopActivity.class);
    }

    @Test
    public void newShopIsAddedAndItsLicencesSent() throws Exception {
        StubServer server = Shops.server();
        AddShopActivity add = addShopScreen();
        add.findViewById(R.id.tv_shop_type).performClick();
        // Menu index 4 shows 休闲娱乐, and the server later stores sortid 5 for it, one more than the
        // index.
        Shops.pickFromMenu(4);
        assertEquals("休闲娱乐", TestSupport.text(add, R.id.tv_shop_type));
        TestSupport.type(add, R.id.et_shop_name, "茶馆");
        TestSupport.type(add, R.id.et_shop_address, "西湖路1号");
        add.findViewById(R.id.bt_verify).performClick();
        // The save runs in the background, and a started activity marks it as done.
        TestSupport.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        // Finds the new row by owner and name rather than by position, then reads its id for the
        // later checks.
        Map<String, Object> shop = server.rows("shop").stream()
                .filter(s -> s.get("userid").equals(uid) && "茶馆".equals(s.get("fullname"))).findFirst().get();
        int id = (Integer) shop.get("id");
        assertEquals("西湖路1号", shop.get("address"));
        // sortid 5 here comes from the menu pick at index 4.
        assertEquals(5, shop.get("sortid"));
        assertEquals("茶馆", Shops.local("JhShop", "id=" + id).get(0).get("fullname"));

        // The screen started after saving is the licence upload for the new shop.
        ShopVerifyActivity verify = TestSupport.next(add, ShopVerifyActivity.class);
        int[] buttons = {R.id.btn_choose_business_license_1, R.id.btn_choose_business_license_2,
                R.id.btn_choose_business_license_3, R.id.btn_choose_business_license_4};
        // nothing is sent before all four are chosen; a cancelled camera leaves the slot's button
        verify.findViewById(R.id.btn_commit_license).performClick();
        // Lets pending work run before the toast is read, so an early send would already have
        // happened.
        Shops.settle();
        assertEquals("请选择全部四张营业执照图片", ShadowToast.getTextOfLatestToast());
        verify.findViewById(buttons[0]).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left_button).performClick();
        // Answers the camera intent with RESULT_CANCELED. The slot's button staying visible shows
        // that no picture was taken for it.
        shadowOf(verify).receiveResult(shadowOf(verify).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, verify.findViewById(buttons[0]).getVisibility());
        // For each of the four slots, tap its button, then Shops.takePhoto answers the camera.
        for (int button : buttons) {
            verify.findViewById(button).performClick();
            Shops.takePhoto(verify);
        }
        verify.findViewById(R.id.btn_commit_license).performClick();
        TestSupport.waitFor(verify::isFinishing);
        for (int i = 1; i <= 4; i++)
            assertNotNull(server.row("shop", id).get("upload" + i));
        // The old shop's first upload column stays null, so the licences went only to the new
        // shop's row.
        assertNull(server.row("shop", oldShop).get("upload1"));
        TestSupport.next(verify, ShopVerifyStatusActivity.class);
    }

    @Test
    public void blankFieldsAreMarkedAndNothingIsSent() throws Exception {
        AddShopActivity add = addShopScreen();
        // The shop count before the taps, compared at the end.
        int shops = Shops.server().rows("shop").size();
        add.findViewById(R.id.bt_verify).performClick();
        // All three empty fields get the same 此项必填 error, including the shop type label.
        assertEquals("此项必填", TestSupport.error(add, R.id.et_shop_name));
        assertEquals("此项必填", TestSupport.error(add, R.id.et_shop_address));
        assertEquals("此项必填", TestSupport.error(add, R.id.tv_shop_type));

        add.findViewById(R.id.tv_shop_type).performClick();
        Shops.pickFromMenu(0);
        TestSupport.type(add, R.id.et_shop_address, "西湖路2号");
        add.findViewById(R.id.bt_verify).performClick();
        assertEquals("此项必填", TestSupport.error(add, R.id.et_shop_name));
        // A field filled in since the last tap loses its error, while the still-empty name keeps
        // it.
        assertNull(TestSupport.error(add, R.id.et_shop_address));
        Shops.settle();
        // No screen started and an unchanged shop count show the form never reached the server.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(shops, Shops.server().rows("shop").size());
    }
}
