/*
 * Checks the shop page a customer opens. It covers the info header and the goods tab against
 * stub-server rows, and the fallbacks for a shop with no name or goods. It checks that a page
 * keeps its own shop when its fragments rebuild their views after another shop page has opened. It
 * also checks that a map marker for a shop with a null level still opens that shop. ShopPages
 * opens the screen and finds rows by their text; MapJobs reads the markers and info window from
 * the map view.
 */
package com.dortanor.jianghu.shop;

import static com.dortanor.jianghu.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dortanor.jianghu.MapJobs;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.shop.activity.ShopInMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    @Test
    public void showsTheShopInfoAndItsGoodsByCategory() throws Exception {
        StubServer server = TestSupport.server();
        // isauth true lets the verified badge and text show. Status 0 ends up as a checked status
        // box below.
        int sid = server.insert("shop", "fullname", "老街面馆", "address", "青石路3号", "tel", "0731-5550101",
                "logo", ShopPages.picture(3, 2), "doorpic", ShopPages.picture(4, 3), "feedbackrate", 0.9,
                "feedbackcount", 12, "introduce", "手工面", "status", 0, "isauth", true);
        int noodles = server.insert("goodssort", "shopid", sid, "name", "面食");
        int drinks = server.insert("goodssort", "shopid", sid, "name", "饮品");
        server.insert("goods", "shopid", sid, "sortid", noodles, "goodsname", "牛肉面", "price", 12.5,
                "isrecommend", true, "feedbackrate", 0.8, "sellcount", 30, "feedbackcount", 7,
                "goodspic1", ShopPages.picture(7, 5));
        server.insert("goods", "shopid", sid, "sortid", drinks, "goodsname", "豆浆", "price", 2.5);

        View shop = ShopPages.openShop(sid, "老街面馆").getWindow().getDecorView();
        // The title bar is filled from the name passed in the intent, straight away. The header
        // name arrives later from the server, hence the wait.
        assertEquals("老街面馆", text(shop, R.id.tv_bar_title));
        TestSupport.waitFor(() -> text(shop, R.id.tv_shop_detail_shop_name).equals("老街面馆"));
        assertEquals("青石路3号", text(shop, R.id.tv_fragment_shop_address));
        assertEquals("0731-5550101", text(shop, R.id.tv_fragment_shop_tel));
        // feedbackrate 0.9 and feedbackcount 12 are shown as the plain texts 0.9 and 12.
        assertEquals("0.9", text(shop, R.id.tv_shop_comment));
        assertEquals("12", text(shop, R.id.tv_comment_person_num));
        assertEquals("手工面", text(shop, R.id.tv_intro));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.img_is_verify).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_is_verify).getVisibility());
        assertTrue(((CheckBox) shop.findViewById(R.id.cb_status)).isChecked());
        // Each picture is matched by the first number given to ShopPages.picture above, 3 for the
        // logo and 4 for the door.
        ShopPages.waitForPicture((ImageView) shop.findViewById(R.id.img_shop_icon), 3);
        ShopPages.waitForPicture((ImageView) shop.findViewById(R.id.img_big_icon), 4);

        shop.findViewById(R.id.rb_goods_message).performClick();
        ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.el_goods_list);
        // Category rows sit in the same list as group rows, each found by its name.
        ShopPages.row(list, "面食");
        ShopPages.row(list, "饮品");
        View noodle = ShopPages.row(list, "牛肉面");
        assertEquals("￥12.5", text(noodle, R.id.tv_item_goods_price));
        assertEquals("店长推荐", text(noodle, R.id.tv_is_recommand));
        // A goods feedbackrate of 0.8 shows as 4 stars, that is, the rate times five.
        assertEquals(4.0f, ((RatingBar) noodle.findViewById(R.id.rb_item_star)).getRating(), 0.01f);
        // sellcount 30 shows as 月售30份.
        assertEquals("月售30份", text(noodle, R.id.tv_shell_num));
        ShopPages.waitForPicture((ImageView) noodle.findViewById(R.id.img_item_goods_icon), 7);
        View milk = ShopPages.row(list, "豆浆");
        assertEquals("￥2.5", text(milk, R.id.tv_item_goods_price));
        // A goods row with no isrecommend value shows 不推荐.
        assertEquals("不推荐", text(milk, R.id.tv_is_recommand));
    }

    @Test
    public void aShopWithoutNameOrGoodsShowsTheFixedTitleAndTheNoGoodsNotice() throws Exception {
        int sid = TestSupport.server().insert("shop", "address", "空巷1号");
        // An empty name in the intent gives the fixed title 店铺首页.
        View shop = ShopPages.openShop(sid, "").getWindow().getDecorView();
        assertEquals("店铺首页", text(shop, R.id.tv_bar_title));
        // The no-goods notice appearing marks the load as done. After it, the goods list must be
        // gone and, without isauth, both verify views must be gone too.
        TestSupport.waitFor(() -> shop.findViewById(R.id.tv_fragment_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shop.findViewById(R.id.el_goods_list).getVisibility());
        assertEquals("空巷1号", text(shop, R.id.tv_fragment_shop_address));
        assertEquals(View.GONE, shop.findViewById(R.id.img_is_verify).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tv_is_verify).getVisibility());
    }

    @Test
    public void aPageThatComesBackKeepsItsOwnShopAfterAnotherShopOpened() throws Exception {
        ShopDetailActivity first = ShopPages.openShop(ShopPages.shopWithGoods("面食", "牛肉面", 12.5), "");
        // The second shop page is opened only so the first page must not take its shop when
        // rebuilt.
        ShopPages.openShop(ShopPages.shopWithGoods("饮品", "豆浆", 2.5), "");
        // As the pager does with a page that it leaves and comes back to: the view is made again.
        FragmentManager fragments = first.getSupportFragmentManager();
        // Detaching and then attaching each fragment with commitNow destroys and recreates its
        // view synchronously.
        for (Fragment page : fragments.getFragments()) {
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
        }
        View shop = first.getWindow().getDecorView();
        // The header must show the first shop's name again after the rebuild.
        TestSupport.waitFor(() -> text(shop, R.id.tv_shop_detail_shop_name).equals("店面食"));
        first.findViewById(R.id.rb_goods_message).performClick();
        ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.el_goods_list);
        ShopPages.row(list, "牛肉面");
        // Two rows, the 面食 group and 牛肉面, so none of the second shop's goods were mixed in.
        assertEquals(2, list.getCount());
    }

    @Test
    public void aShopWithoutLevelOpensFromItsMarkerOnTheMap() throws Exception {
        // Stores level as an explicit null so the marker and its window run with no level value.
        int sid = TestSupport.server().insert("shop", "fullname", "无星小店", "level", null);
        // The shop id and both coordinates are put into the intent as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInMapActivity.class)
                .putExtra("shopId", "" + sid).putExtra("pointx", "30.2").putExtra("pointy", "120.1");
        ShopInMapActivity map = Robolectric.buildActivity(ShopInMapActivity.class, intent).setup().get();
        View mapView = map.findViewById(R.id.bai_map_view_shop);
        // Markers are matched by their icon resource, and exactly one must appear once the shop
        // has loaded.
        TestSupport.waitFor(() -> MapJobs.markers(mapView, R.mipmap.icon_gcoding).size() == 1);
        MapJobs.markers(mapView, R.mipmap.icon_gcoding).get(0).performClick();
        assertEquals("无星小店", MapJobs.windowName(mapView));
        MapJobs.window(mapView).performClick();
        // The shop page is started with the shop id as an int extra named id, although it came in
        // as a string.
        assertEquals(sid, shadowOf(map).getNextStartedActivity().getIntExtra("id", 0));
    }
}
