/*
 * Tests a shop category chosen from the main screen's search box. Its shops appear as markers on
 * SearchResultAsMapActivity and as rows on SearchResultAsListActivity. Markers, rows and their
 * buttons open the shop's detail, a phone call or a single-shop map. categoryMap and listOf walk
 * to each screen, and the local next checks and consumes the next started intent. A shop with no
 * position appears on neither screen.
 */
package com.dortanor.jianghu.activity;

import static com.dortanor.jianghu.MapJobs.markers;
import static com.dortanor.jianghu.MapJobs.windowName;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.MapJobs;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;
import com.dortanor.jianghu.shop.activity.ShopInMapActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    /**
     * Returns the intent rather than a built activity, and throws a NullPointerException if
     * nothing was started.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** From the main screen's search box, the category of this name, as SearchResultAsMapActivity at the place. */
    private static SearchResultAsMapActivity categoryMap(String name, double[] here) throws Exception {
        MainActivity main = MapJobs.mainScreen();
        // Clicking the search box shows the category menu, whose grid is filled asynchronously.
        main.findViewById(R.id.edt_search).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_choose_menu).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.gv_sort_item);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        int at = 0;
        // This is a linear search on the item map's name key; the test's unique name, which holds
        // here[0], picks its own category.
        while (!name.equals(((Map<?, ?>) grid.getAdapter().getItem(at)).get("name"))) {
            at++;
        }
        // The index found is passed as both the position and the id.
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        Intent intent = next(main, SearchResultAsMapActivity.class);
        SearchResultAsMapActivity map = Robolectric.buildActivity(SearchResultAsMapActivity.class, intent).setup().get();
        // The position is fixed only after the map screen is set up, so that screen receives it.
        MapJobs.fix(here);
        return map;
    }

    /** The list screen the map screen's right bar button opens, once its rows are in. */
    private static ListView listOf(SearchResultAsMapActivity map, int rows) throws Exception {
        // The right button of the navigator bar switches to the list screen.
        map.findViewById(R.id.search_map_navigator_bar).findViewById(R.id.ll_right_button).performClick();
        Intent intent = next(map, SearchResultAsListActivity.class);
        Activity screen = Robolectric.buildActivity(SearchResultAsListActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_result_list);
        // Rows come from the server later, so the wait covers both the adapter and the exact row
        // count.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void aCategoryShowsItsShopsOnAMapAndAListThatOpenTheShop() throws Exception {
        StubServer server = TestSupport.server();
        double[] here = MapJobs.freshPlace();
        // The category is named after this place's coordinate, so rows left by other tests don't
        // join it.
        int sort = server.insert("shopsort", "name", "Tea " + here[0]);
        int far = server.insert("shop", "fullname", "Tea on the hill", "sortid", sort,
                "pointx", here[0] + 0.009, "pointy", here[1]);
        // This shop is inserted second and lies nearer, with a contact number and feedbackrate
        // 0.8.
        int near = server.insert("shop", "fullname", "Tea by the gate", "sortid", sort, "contact", "13912345678",
                "pointx", here[0] + 0.002, "pointy", here[1], "feedbackrate", 0.8);
        SearchResultAsMapActivity map = categoryMap("Tea " + here[0], here);
        View mapView = map.findViewById(R.id.bai_map_view);
        TestSupport.waitFor(() -> markers(mapView, R.mipmap.icon_gcoding).size() == 2);
        // Marker 0 is the far shop. Clicking it opens an info window with the shop's name, and
        // clicking the window opens the shop's detail.
        markers(mapView, R.mipmap.icon_gcoding).get(0).performClick();
        assertEquals("Tea on the hill", windowName(mapView));
        MapJobs.window(mapView).performClick();
        assertEquals(far, next(map, ShopDetailActivity.class).getIntExtra("id", 0));

        ListView list = listOf(map, 2);
        Activity screen = (Activity) list.getContext();
        // The list puts the nearer shop first, although it was inserted second.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Tea by the gate", ((TextView) first.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("222", ((TextView) first.findViewById(R.id.tv_distance)).getText().toString());
        // feedbackrate 0.8 shows as a rating of 4, and the distance shows as 222.
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.rv_star)).getRating(), 0.01f);
        list.performItemClick(first, 0, 0);
        assertEquals(near, next(screen, ShopDetailActivity.class).getIntExtra("id", 0));
        // The phone button starts ACTION_CALL with a tel: URI built from the shop's contact.
        first.findViewById(R.id.ll_tel).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());

        // The location button opens a map with only this shop, and its marker and window lead to
        // the same detail.
        first.findViewById(R.id.ll_location).performClick();
        Intent intent = next(screen, ShopInMapActivity.class);
        ShopInMapActivity shop = Robolectric.buildActivity(ShopInMapActivity.class, intent).setup().get();
        View shopMap = shop.findViewById(R.id.bai_map_view_shop);
        TestSupport.waitFor(() -> markers(shopMap, R.mipmap.icon_gcoding).size() == 1);
        markers(shopMap, R.mipmap.icon_gcoding).get(0).performClick();
        assertEquals("Tea by the gate", windowName(shopMap));
        MapJobs.window(shopMap).performClick();
        assertEquals(near, next(shop, ShopDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void aShopWithoutPositionIsLeftOffTheMapAndTheList() throws Exception {
        StubServer server = TestSupport.server();
        double[] here = MapJobs.freshPlace();
        int sort = server.insert("shopsort", "name", "Books " + here[0]);
        // This shop has no pointx or pointy, so it is on neither screen.
        server.insert("shop", "fullname", "Books nowhere", "sortid", sort);
        // level is given as null, and the placed shop still shows.
        int placed = server.insert("shop", "fullname", "Books here", "sortid", sort, "level", null,
                "pointx", here[0] + 0.001, "pointy", here[1]);
        SearchResultAsMapActivity map = categoryMap("Books " + here[0], here);
        View mapView = map.findViewById(R.id.bai_map_view);
        // One marker, and later one row, because only the placed shop appears.
        TestSupport.waitFor(() -> markers(mapView, R.mipmap.icon_gcoding).size() == 1);
        markers(mapView, R.mipmap.icon_gcoding).get(0).performClick();
        assertEquals("Books here", windowName(mapView));
        MapJobs.window(mapView).performClick();
        assertEquals(placed, next(map, ShopDetailActivity.class).getIntExtra("id", 0));

        ListView list = listOf(map, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Books here", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
    }
}
