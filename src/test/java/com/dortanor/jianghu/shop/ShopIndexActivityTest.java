/*
 * Checks a shop owner's home screen, opened from the list for the second of two shops. It must
 * show the shop's name in the title and a door picture decoded to half the screen width in height.
 * Its open/closed switch writes status 0 or 1 to the server, and the new state shows when the home
 * is reopened from the list. A shop kept only locally, with no server row, makes the switch fail,
 * show a toast and spring back.
 */
package com.dortanor.jianghu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.entity.JhShop;
import com.dortanor.jianghu.shop.activity.ShopIndexActivity;
import com.dortanor.jianghu.shop.activity.ShopListActivity;
import com.dortanor.jianghu.utils.DBUtils;
import com.ta.util.db.TASQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopIndexActivityTest {

    @Test
    public void homeShowsTheShopAndItsSwitchClosesAndOpensIt() throws Exception {
        StubServer server = Shops.server();
        String phone = Shops.phone();
        int uid = TestSupport.addUser(phone, Shops.PW, true);
        // The 400 by 200 door picture is stored on the stub server, and the returned name goes
        // into the shop's doorpic column.
        String door = server.putFile("door.png", Shops.png(400, 200));
        int first = server.insert("shop", "userid", uid, "fullname", "面馆", "sortid", 1);
        int second = server.insert("shop", "userid", uid, "fullname", "花店", "sortid", 5, "doorpic", door);
        ShopListActivity list = Shops.openList(phone);
        ShopIndexActivity index = Shops.openShop(list, 2, 1);
        assertEquals("花店", ((TextView) index.findViewById(R.id.tv_bar_title)).getText().toString());
        ImageView head = (ImageView) index.findViewById(R.id.iv_shop_head);
        // For a display 480 wide, for example, the head bitmap must be 240 high, from width / 2
        // rounded.
        int width = index.getWindowManager().getDefaultDisplay().getWidth();
        TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() == Math.round(width / 2f));

        CheckBox open = (CheckBox) index.findViewById(R.id.cb_shop_state);
        assertTrue(open.isChecked());
        // Tapping unchecks the box; the server then gets status 0 in the background, and after
        // settling the box stays unchecked.
        open.performClick();
        TestSupport.waitFor(() -> server.row("shop", second).get("status").equals(0));
        Shops.settle();
        assertFalse(open.isChecked());
        // the home opened again from the list shows the new state
        CheckBox reopened = (CheckBox) Shops.openShop(list, 2, 1).findViewById(R.id.cb_shop_state);
        assertFalse(reopened.isChecked());
        reopened.performClick();
        TestSupport.waitFor(() -> server.row("shop", second).get("status").equals(1));
        Shops.settle();
        assertTrue(reopened.isChecked());
        // The first shop's status stays 1, so only the shown shop changed.
        assertEquals(1, server.row("shop", first).get("status"));

        // a shop kept here but since deleted on the server: the refused change is taken back
        JhShop gone = new JhShop();
        // A shop id the server has no row for, kept locally with status 1.
        gone.setShopId(987654321);
        gone.setStatus(1);
        TASQLiteDatabase db = DBUtils.getDatabase(list);
        db.insert(gone);
        // Makes that id the current shop, so a launch with no extras opens it.
        DBUtils.setShopState(db, "987654321");
        CheckBox goneBox = (CheckBox) Robolectric.setupActivity(ShopIndexActivity.class).findViewById(R.id.cb_shop_state);
        goneBox.performClick();
        TestSupport.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused change, the box is back to checked, matching the kept status 1.
        assertTrue(goneBox.isChecked());
    }
}
