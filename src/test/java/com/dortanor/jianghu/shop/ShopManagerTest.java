/*
 * Drives the shop manager screen of the second of two shops owned by one user and checks both the
 * screen and the server rows it writes. Each test first calls shops to seed the server and open
 * the shop's home, then manager to open the manager screen from there and wait until its category
 * list is laid out. The category list, the goods page and the server lookups are read through the
 * small helpers below. Every write check also looks at the first shop's rows, so a request sent
 * with the wrong shop id would fail a test.
 */
package com.dortanor.jianghu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.AddGoodsActivity;
import com.dortanor.jianghu.shop.activity.ShopIndexActivity;
import com.dortanor.jianghu.shop.activity.ShopManagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Goods of the second of two shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {

    /**
     * Filled by shops and read by the server lookups; its rows are what every write assertion
     * compares against.
     */
    private StubServer server;
    /**
     * Server id of the first shop; its rows must stay unchanged by anything done on the manager
     * screen.
     */
    private int first;
    /**
     * Server id of the second shop, the one whose home page is opened and managed.
     */
    private int second;
    /**
     * Home page of the second shop, as the shop name asserted in the first test confirms; the
     * manager screen is started from its grid.
     */
    private ShopIndexActivity index;
    /**
     * Kept so that a test can drive the manager screen's lifecycle itself, as the first test does
     * when it leaves before a reply.
     */
    private ActivityController<ShopManagerActivity> managerScreen;

    /**
     * Seeds the first shop with one category of its own, so that a list showing other shops'
     * categories would show an extra row.
     */
    private void shops(String... secondSorts) throws Exception {
        server = Shops.server();
        String phone = Shops.phone();
        int uid = TestSupport.addUser(phone, Shops.PW, true);
        first = server.insert("shop", "userid", uid, "fullname", "面馆", "sortid", 1);
        second = server.insert("shop", "userid", uid, "fullname", "花店", "sortid", 5, "address", "花园路8号");
        server.insert("goodssort", "shopid", first, "name", "别家分类");
        for (String sort : secondSorts)
            server.insert("goodssort", "shopid", second, "name", sort);
        // Opens the shop list for the user's phone and, from it, the home page that index then
        // holds.
        index = Shops.openShop(Shops.openList(phone), 2, 1);
    }

    /** 店铺管理 from the shop's home, once its categories are shown. */
    private ShopManagerActivity manager(int sorts) throws Exception {
        // The second grid cell is the one whose click starts the manager screen; the started
        // intent is taken straight after the click.
        GridView grid = (GridView) index.findViewById(R.id.no_scroll_gridview);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        managerScreen = Robolectric.buildActivity(ShopManagerActivity.class, shadowOf(index).getNextStartedActivity()).setup();
        ShopManagerActivity manager = managerScreen.get();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.list_view);
        // Waits for the laid-out child count as well as the adapter count, because categories
        // reads child views, and these can lag behind the adapter.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == sorts && list.getChildCount() == sorts);
        return manager;
    }

    /**
     * Reads only the rows that are laid out, each of which is a plain TextView, in screen order.
     */
    private static List<String> categories(ShopManagerActivity manager) {
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        return names;
    }

    /**
     * A tap on a row opens a dialog; the negative button leads to renaming and the positive one
     * deletes, as the first test shows. Idling the main looper runs the click handlers before the
     * caller looks at the result.
     */
    private static void tapCategory(ShopManagerActivity manager, int position, int button) {
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.list_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The goods page, once its list has come. */
    private static ExpandableListAdapter goodsPage(ShopManagerActivity manager, int goods) throws Exception {
        // The rb_2 tab switches to the goods page. The adapter is null until the goods list has
        // been loaded, which is why the wait checks it before counting.
        manager.findViewById(R.id.rb_2).performClick();
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.xp_list_view);
        TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && count(list.getExpandableListAdapter()) == goods);
        return list.getExpandableListAdapter();
    }

    /**
     * Counts goods over every category group, so a page of 2 groups holding 2 and 0 goods gives 2.
     */
    private static int count(ExpandableListAdapter adapter) {
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++)
            n += adapter.getChildrenCount(g);
        return n;
    }

    /**
     * With a null convert view the adapter builds a new row. Passing an old row instead, as the
     * goods test does, checks how a reused row is reset.
     */
    private static View goods(ExpandableListAdapter adapter, int group, int child) {
        return adapter.getChildView(group, child, false, null, null);
    }

    private static String name(View goods) {
        return TestSupport.text(goods, R.id.tv_name);
    }

    /**
     * Matches on the shop id as well as on the key, so a row of the same name in the other shop is
     * never returned. Null means there is no such row, which the tests use to check that a row was
     * deleted.
     */
    private Map<String, Object> serverRow(String table, int shop, String key, String value) {
        return server.rows(table).stream().filter(r -> r.get("shopid").equals(shop) && value.equals(r.get(key)))
                .findFirst().orElse(null);
    }

    private Map<String, Object> serverGoods(String name) {
        return serverRow("goods", second, "goodsname", name);
    }

    /**
     * The unboxing cast throws if no category of that name exists in the second shop.
     */
    private int sortId(String name) {
        return (Integer) serverRow("goodssort", second, "name", name).get("id");
    }

    @Test
    public void categoriesAreAddedRenamedAndDeleted() throws Exception {
        // One category, 主食, for the second shop. The first shop's extra category must not make the
        // list longer than 1.
        shops("主食");
        ShopManagerActivity manager = manager(1);
        assertEquals("花店", TestSupport.text(manager, R.id.tv_shop_name));
        assertEquals("花园路8号", TestSupport.text(manager, R.id.tv_shop_address));
        assertEquals(List.of("主食"), categories(manager));

        // Adding a category appends it after the existing ones.
        TestSupport.type(manager, R.id.et_add_category, "饮品");
        manager.findViewById(R.id.bt_add_goods_category).performClick();
        TestSupport.waitFor(() -> categories(manager).size() == 2);
        assertEquals(List.of("主食", "饮品"), categories(manager));

        // Row 1 holds 饮品. Its rename dialog carries an EditText as the first child of the custom
        // view, filled in with the current name.
        tapCategory(manager, 1, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("饮品", field.getText().toString());
        field.setText("茶饮");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> categories(manager).contains("茶饮"));

        // Deletes 主食 at row 0 and leaves 茶饮 as the only row; the first shop's category survives
        // the delete.
        tapCategory(manager, 0, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> categories(manager).size() == 1);
        assertEquals(List.of("茶饮"), categories(manager));
        assertNull(serverRow("goodssort", second, "name", "主食"));
        assertNotNull(serverRow("goodssort", second, "name", "茶饮"));
        assertNotNull(serverRow("goodssort", first, "name", "别家分类"));

        // the screen is left before the reply to an add comes
        TestSupport.type(manager, R.id.et_add_category, "甜品");
        manager.findViewById(R.id.bt_add_goods_category).performClick();
        // The screen is destroyed before the add's reply comes, yet the category still reaches the
        // server. settle then lets the late reply run with the screen gone.
        managerScreen.pause().stop().destroy();
        TestSupport.waitFor(() -> serverRow("goodssort", second, "name", "甜品") != null);
        Shops.settle();
    }

    @Test
    public void goodsAreListedAddedEditedAndDeleted() throws Exception {
        shops("主食", "饮品");
        // Two goods go into 主食 and none into 饮品. The first shop's goods must not show, so the page
        // is expected to hold 2 goods.
        server.insert("goods", "shopid", second, "sortid", sortId("主食"), "goodsname", "炒饭", "price", 12.0, "tag", "新品");
        server.insert("goods", "shopid", second, "sortid", sortId("主食"), "goodsname", "汤");
        server.insert("goods", "shopid", first, "goodsname", "别家面");
        ShopManagerActivity manager = manager(2);
        ExpandableListAdapter goods = goodsPage(manager, 2);
        // One group per category, the empty 饮品 included.
        assertEquals(2, goods.getGroupCount());
        View rice = goods(goods, 0, 0);
        assertEquals("炒饭", name(rice));
        assertEquals("新品", TestSupport.text(rice, R.id.tv_label));
        // the row reused for a goods without a tag shows no label
        assertEquals("", TestSupport.text(goods.getChildView(0, 1, false, rice, null), R.id.tv_label));

        // add: cover and a picture from the camera, name, price, introduction, category, label
        manager.findViewById(R.id.bt_add_goods).performClick();
        // The add screen is started for a result, so that its return can be fed back later with
        // receiveResult.
        Intent addIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class, addIntent).setup().get();
        add.findViewById(R.id.iv_goods_head_image).performClick();
        // The first photo sets the cover and the second adds a goods picture; the server row must
        // then hold both pictures.
        Shops.takePhoto(add);
        add.findViewById(R.id.tv_add_goods_img).performClick();
        Shops.takePhoto(add);
        TestSupport.type(add, R.id.et_goods_name, "奶茶");
        TestSupport.type(add, R.id.et_goods_price, "9");
        TestSupport.type(add, R.id.et_goods_intro, "珍珠奶茶");
        add.findViewById(R.id.tv_goods_category).performClick();
        // Menu entry 1 is 饮品, as the sort id check below confirms.
        Shops.pickFromMenu(1);
        // Label 3 is stored as the tag 特惠商品, and it shows again as the only checked label when the
        // goods is edited.
        add.findViewById(R.id.tv_label3).performClick();
        add.saveContent(null);
        TestSupport.waitFor(() -> serverGoods("奶茶") != null);
        Map<String, Object> tea = serverGoods("奶茶");
        assertEquals(second, tea.get("shopid"));
        assertEquals(sortId("饮品"), tea.get("sortid"));
        assertEquals(9.0, tea.get("price"));
        assertEquals("珍珠奶茶", tea.get("introduce"));
        assertEquals("特惠商品", tea.get("tag"));
        assertNotEquals("", tea.get("goodspic1"));
        assertNotEquals("", tea.get("goodspic2"));
        TestSupport.waitFor(() -> "添加成功，请继续添加商品!".equals(ShadowToast.getTextOfLatestToast()));

        // the next goods of the same visit needs its own pictures
        TestSupport.type(add, R.id.et_goods_name, "果汁");
        TestSupport.type(add, R.id.et_goods_price, "8");
        TestSupport.type(add, R.id.et_goods_intro, "鲜榨");
        add.saveContent(null);
        assertEquals("必选项", TestSupport.error(add, R.id.tv_add_goods_img));

        // back in the manager the list has the new goods; edit: the label shows, the category changes
        shadowOf(manager).receiveResult(addIntent, Activity.RESULT_OK, null);
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.xp_list_view);
        TestSupport.waitFor(() -> count(list.getExpandableListAdapter()) == 3);
        goods = list.getExpandableListAdapter();
        View teaRow = goods(goods, 1, 0);
        assertEquals("奶茶", name(teaRow));
        teaRow.findViewById(R.id.ib_edit).performClick();
        // Editing opens the same add screen, started for a result and filled in from the goods's
        // saved data once the data has arrived.
        Intent editIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        AddGoodsActivity edit = Robolectric.buildActivity(AddGoodsActivity.class, editIntent).setup().get();
        EditText editName = (EditText) edit.findViewById(R.id.et_goods_name);
        TestSupport.waitFor(() -> "奶茶".equals(editName.getText().toString()));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_label3_check).getVisibility());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.iv_label2_check).getVisibility());
        assertEquals("饮品", TestSupport.text(edit, R.id.tv_goods_category));
        edit.findViewById(R.id.tv_goods_category).performClick();
        // Menu entry 0 moves the goods to 主食. Unlike an add, a saved edit finishes the screen.
        Shops.pickFromMenu(0);
        TestSupport.type(edit, R.id.et_goods_price, "10");
        edit.saveContent(null);
        TestSupport.waitFor(edit::isFinishing);
        tea = serverGoods("奶茶");
        assertEquals(sortId("主食"), tea.get("sortid"));
        assertEquals(10.0, tea.get("price"));
        shadowOf(manager).receiveResult(editIntent, Activity.RESULT_OK, null);
        // After the reload, 主食 holds 炒饭, 汤 and 奶茶, with the moved goods last at index 2.
        TestSupport.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 3);
        goods = list.getExpandableListAdapter();
        assertEquals("奶茶", name(goods(goods, 0, 2)));

        // delete
        goods(goods, 0, 0).findViewById(R.id.ib_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> serverGoods("炒饭") == null);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertNotNull(serverRow("goods", first, "goodsname", "别家面"));
    }

    @Test
    public void blankGoodsAndCategoryAreMarkedAndNotSent() throws Exception {
        shops("主食");
        ShopManagerActivity manager = manager(1);
        // Row counts taken before the blank saves, so that any row sent to the server would show
        // as a difference.
        int sorts = server.rows("goodssort").size();
        manager.findViewById(R.id.bt_add_goods_category).performClick();
        assertEquals("此项必填", TestSupport.error(manager, R.id.et_add_category));

        // The goods page of a shop without goods, reached once its empty list has come.
        goodsPage(manager, 0);
        manager.findViewById(R.id.bt_add_goods).performClick();
        AddGoodsActivity add = TestSupport.next(manager, AddGoodsActivity.class);
        int goods = server.rows("goods").size();
        // Saving an empty form marks every text field, the category and the picture.
        add.saveContent(null);
        for (int field : new int[]{R.id.et_goods_name, R.id.et_goods_price, R.id.et_goods_intro})
            assertEquals("此项必填", TestSupport.error(add, field));
        assertEquals("必选项", TestSupport.error(add, R.id.tv_goods_category));
        assertEquals("必选项", TestSupport.error(add, R.id.tv_add_goods_img));
        // settle lets any request that was started reach the server before the counts are
        // compared. No screen is started afterwards either.
        Shops.settle();
        assertEquals(sorts, server.rows("goodssort").size());
        assertEquals(goods, server.rows("goods").size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
