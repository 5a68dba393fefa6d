/*
 * Fills the shopping cart from a shop's goods tab and checks how the cart counts, totals, checks
 * and removes rows, both on screen and in the local cart table. cartFromShop seeds a shop, adds
 * each goods from its row and opens the cart with the intent the shop starts. The cart and its
 * list are then shared with press and assertShown.
 */
package com.dortanor.jianghu.shop;

import static com.dortanor.jianghu.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.dao.impl.ShoppingCartDaoImpl;
import com.dortanor.jianghu.entity.ShoppingCart;
import com.dortanor.jianghu.shop.activity.GoodsDetailActivity;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.shop.activity.ShoppingCartActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {
    /**
     * The cart screen opened by cartFromShop.
     */
    private ShoppingCartActivity cart;
    /**
     * The cart's list. Rows are looked up by goods name, so their position does not matter.
     */
    private ListView list;

    /** Adds each goods of a new shop from its goods tab (the first one firstTimes), then opens the cart from there. */
    private void cartFromShop(int firstTimes, Object... goods) throws Exception {
        // goods are name, price pairs. Names are taken at even indices, and only the first goods
        // is added firstTimes times.
        ShopDetailActivity shop = ShopPages.openShop(ShopPages.shopWithGoods("面食", goods), "店");
        shop.findViewById(R.id.rb_goods_message).performClick();
        ListView tab = (ListView) shop.findViewById(R.id.el_goods_list);
        for (int i = 0; i < goods.length; i += 2)
            for (int n = i == 0 ? firstTimes : 1; n > 0; n--)
                ShopPages.row(tab, (String) goods[i]).findViewById(R.id.btn_item_add_cart).performClick();
        shop.findViewById(R.id.btn_into_shopping_cart).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        cart = Robolectric.buildActivity(ShoppingCartActivity.class, next).setup().get();
        list = (ListView) cart.findViewById(R.id.lv_cart_goods_list);
    }

    private void press(String goods, int button) throws Exception {
        ShopPages.row(list, goods).findViewById(button).performClick();
        // Rows are clicked through their own buttons, found inside the row that shows the goods
        // name.
        TestSupport.waitFor(() -> true);
    }

    private void assertShown(String checkedNum, String total, boolean all) {
        // Reads the checked count and the total through the list's root view, where both are found
        // by id.
        assertEquals(checkedNum, text(list.getRootView(), R.id.tv_checked_num));
        assertEquals(total, text(list.getRootView(), R.id.tv_cart_total_price));
        assertEquals(all, ((CheckBox) cart.findViewById(R.id.check_box_all)).isChecked());
    }

    @Test
    public void goodsAddedInTheShopAreCountedTotalledAndRemovedInTheCart() throws Exception {
        // 牛肉面 is added twice and 豆浆 once, and both rows start checked: 2 × 12.5 + 2.5 = 27.5.
        cartFromShop(2, "牛肉面", 12.5, "豆浆", 2.5);
        // The goods added twice is one row of two.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", text(ShopPages.row(list, "牛肉面"), R.id.tv_cart_buy_num));
        assertShown("2", "27.5", true);
        press("牛肉面", R.id.img_cart_add);
        assertEquals("3", text(ShopPages.row(list, "牛肉面"), R.id.tv_cart_buy_num));
        // Three bowls of noodles: 3 × 12.5 + 2.5 = 40.0.
        assertShown("2", "40.0", true);
        press("豆浆", R.id.checkbox_cart);
        // Unchecking 豆浆 drops it from the total: 40.0 - 2.5 = 37.5, and check-all goes off.
        assertShown("1", "37.5", false);

        // The unchecked row's count reaches 0: the row goes, the checked count stays.
        press("豆浆", R.id.img_cart_sub);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // With the unchecked row gone, every remaining row is checked, so check-all turns back on.
        // The local table then keeps only the noodle row.
        assertShown("1", "37.5", true);
        List<ShoppingCart> rows = new ShoppingCartDaoImpl(cart).query();
        assertEquals(1, rows.size());
        assertEquals("牛肉面", rows.get(0).getName());

        View noodle = ShopPages.row(list, "牛肉面");
        // Clicking a row opens the goods detail with the row's goods id as a long extra.
        list.performItemClick(noodle, 0, list.getItemIdAtPosition(0));
        Intent detail = shadowOf(cart).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows.get(0).getGoods_id(), detail.getLongExtra("goodsid", 0));
    }

    @Test
    public void checkAllAndRemovingACheckedRow() throws Exception {
        cartFromShop(1, "锅贴", 6.5, "馄饨", 8.0);
        // All rows start checked, so the first click on check-all unchecks them all.
        cart.findViewById(R.id.check_box_all).performClick();
        assertShown("0", "0.0", false);
        press("锅贴", R.id.checkbox_cart);
        assertShown("1", "6.5", false);
        cart.findViewById(R.id.check_box_all).performClick();
        // Checking all again gives 6.5 + 8.0 = 14.5.
        assertShown("2", "14.5", true);

        // 锅贴 had a count of 1, so one decrease removes the row, leaving 馄饨 alone and checked at
        // 8.0.
        press("锅贴", R.id.img_cart_sub);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertShown("1", "8.0", true);
    }
}
