/*
 * Opens the goods detail screen from two places. The first is a goods row in a shop's goods tab,
 * where the stub server holds the shop, its category and one priced item with two pictures. The
 * second is a shopping-cart row whose goods id the server does not know. The first test checks the
 * name, the price with its ￥ prefix and both pictures, each matched by the first number given to
 * ShopPages.picture. The second checks the failure toast, and that an empty success reply leaves
 * the name blank.
 */
package com.dortanor.jianghu.shop;

import static com.dortanor.jianghu.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.dao.impl.ShoppingCartDaoImpl;
import com.dortanor.jianghu.entity.ShoppingCart;
import com.dortanor.jianghu.shop.activity.GoodsDetailActivity;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.shop.activity.ShoppingCartActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Test
    public void aGoodsRowOfTheShopOpensItsDetail() throws Exception {
        StubServer server = TestSupport.server();
        int sid = server.insert("shop", "fullname", "粥铺");
        int gsid = server.insert("goodssort", "shopid", sid, "name", "粥");
        server.insert("goods", "shopid", sid, "sortid", gsid, "goodsname", "皮蛋粥", "price", 9.5,
                "introduce", "小火慢熬", "goodspic1", ShopPages.picture(6, 4), "qrcode", ShopPages.picture(5, 5));

        ShopDetailActivity shop = ShopPages.openShop(sid, "粥铺");
        // Switches the shop screen to its goods tab, where the goods list lives.
        shop.findViewById(R.id.rb_goods_message).performClick();
        ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.el_goods_list);
        View row = ShopPages.row(list, "皮蛋粥");
        // An expandable list's flat positions count group rows too, so the row's position is
        // looked up rather than assumed.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        // Builds the detail activity from the intent the shop screen started, because Robolectric
        // does not launch it on its own.
        View detail = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(shop).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // Data loads asynchronously, and the name appearing marks the reply as arrived.
        TestSupport.waitFor(() -> text(detail, R.id.tv_goods_deatil_name).equals("皮蛋粥"));
        // A price of 9.5 is shown as ￥9.5, without padding to two decimals.
        assertEquals("￥9.5", text(detail, R.id.tv_goods_price));
        assertEquals("小火慢熬", text(detail, R.id.tv_goods_introduce));
        ShopPages.waitForPicture((ImageView) detail.findViewById(R.id.img_goods_pic), 6);
        ShopPages.waitForPicture((ImageView) detail.findViewById(R.id.img_goods_detail_pic), 5);
    }

    @Test
    public void goodsNoLongerOnTheServerShowsTheLoadFailure() throws Exception {
        TestSupport.server();
        // A cart row kept from before, whose goods the shop has since deleted.
        ShoppingCart gone = new ShoppingCart();
        // A goods id the stub server has no row for.
        gone.setGoods_id(987654321);
        gone.setName("停售的饼");
        // An empty image path, so the cart row has no picture to fetch.
        gone.setImg("");
        gone.setPrice(4.0);
        gone.setBuy_num(1);
        new ShoppingCartDaoImpl(RuntimeEnvironment.getApplication()).add(gone);

        ShoppingCartActivity cart = Robolectric.setupActivity(ShoppingCartActivity.class);
        ListView list = (ListView) cart.findViewById(R.id.lv_cart_goods_list);
        View row = ShopPages.row(list, "停售的饼");
        // Clicks position 0, where the single cart row added above sits.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));

        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> "网络异常,数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A server that answers such an id with an empty list instead.
        detail.success(new ArrayList<Map<String, String>>(), 0);
        assertEquals("", text(detail, R.id.tv_goods_deatil_name));
    }
}
