/*
 * Covers the owner's shop list. An unverified user gets a notice that leads to the identity check.
 * A verified user sees only their own shops in stored order, can open one, and in delete mode can
 * pick another and delete it on both the server and the local table. After the current-shop state
 * is reset to 0 and delete mode is left, a tap opens the remaining shop and makes it current
 * again.
 */
package com.dortanor.jianghu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.activity.user.UserVerifyActivity;
import com.dortanor.jianghu.mywidget.NavigationBar;
import com.dortanor.jianghu.shop.activity.ShopIndexActivity;
import com.dortanor.jianghu.shop.activity.ShopListActivity;
import com.dortanor.jianghu.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

    @Test
    public void unverifiedUserIsSentToIdentityCheck() throws Exception {
        String phone = Shops.phone();
        TestSupport.addUser(phone, Shops.PW, false);
        ShopListActivity list = Shops.openList(phone);
        // The notice appears only after an asynchronous check of the user, so it is polled.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("对不起，您还未进行身份验证。请先进行身份验证……", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list finishes itself and starts the identity screen.
        TestSupport.waitFor(list::isFinishing);
        assertEquals(UserVerifyActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifiedUserSeesDeletesAndOpensShops() throws Exception {
        StubServer server = Shops.server();
        String phone = Shops.phone();
        int uid = TestSupport.addUser(phone, Shops.PW, true);
        int first = server.insert("shop", "userid", uid, "fullname", "面馆", "sortid", 1);
        int second = server.insert("shop", "userid", uid, "fullname", "花店", "sortid", 5);
        // A shop owned by a user id 100000 above this one, which must not be listed.
        server.insert("shop", "userid", uid + 100000, "fullname", "别家");
        ShopListActivity list = Shops.openList(phone);
        GridView grid = (GridView) list.findViewById(R.id.gv_shop_list);
        // Two shops give three cells, the last being the add cell.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("面馆", name(grid, 0));
        assertEquals("花店", name(grid, 1));
        // Both of the user's shops are also saved in the local JhShop table.
        assertEquals(2, Shops.local("JhShop", "userid=" + uid).size());

        // the first shop is opened, then in delete mode only the second is picked and deleted
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestSupport.next(list, ShopIndexActivity.class);
        NavigationBar bar = (NavigationBar) list.findViewById(R.id.navi_bar);
        // The navigation bar's right button switches the list into delete mode.
        bar.findViewById(R.id.ll_right_button).performClick();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // In delete mode, a tap selects the cell instead of starting a screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.bt_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous; the second row disappearing from the server marks it as done.
        TestSupport.waitFor(() -> server.row("shop", second) == null);
        assertNotNull(server.row("shop", first));
        assertEquals(1, Shops.local("JhShop", "id=" + first).size());
        assertEquals(0, Shops.local("JhShop", "id=" + second).size());
        // The remaining shop stays at position 0 after the delete.
        assertEquals("面馆", name(grid, 0));

        // leaving delete mode gives the tap its shop back
        DBUtils.setShopState(DBUtils.getDatabase(list), "0");
        bar.findViewById(R.id.ll_right_button).performClick();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestSupport.next(list, ShopIndexActivity.class);
        assertEquals(first, DBUtils.getCurrentState(DBUtils.getDatabase(list)).getShopId());
    }

    /**
     * Builds a fresh cell for the position and reads its shop name text.
     */
    private static String name(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_shop_name)).getText().toString();
    }
}
