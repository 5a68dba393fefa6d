/*
 * Shared steps of the shop tests, run under Robolectric. A random phone number with the fixed
 * password signs a user in, and openList, openShop and openSettings then click through the main
 * screen, the shop list and one shop's home. Each returns the activity that TestSupport.next
 * yields after its click, and the next step takes that activity, so they chain in that order.
 * local reads the app's own SQLite database, which openShop polls until stored rows appear.
 * settle, pickFromMenu and takePhoto cover replies with no visible effect, the pop-up menu and the
 * camera.
 */
package com.dortanor.jianghu.shop;

import static com.dortanor.jianghu.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dortanor.jianghu.MainActivity;
import com.dortanor.jianghu.R;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.ShopIndexActivity;
import com.dortanor.jianghu.shop.activity.ShopListActivity;
import com.dortanor.jianghu.shop.activity.ShopSettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The shop tests' shared steps: users, the way to the shop screens, the camera. */
final class Shops {
    /**
     * Every user made from phone() signs in with this one password in openList.
     */
    static final String PW = "secret12";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Shops() {
    }

    static StubServer server() throws Exception {
        return TestSupport.server();
    }

    static String phone() {
        // An 11-digit number starting with 15: nextInt gives 0 to 899999999, so the added part is
        // always nine digits with no leading zero; nextInt of 42 gives 15100000042. Each call
        // draws a new random number.
        return "15" + (100000000 + RANDOM.nextInt(900000000));
    }

    /** Signs in and opens 我的店铺 from the main screen's left menu. */
    static ShopListActivity openList(String phone) throws Exception {
        MainActivity main = next(TestSupport.signIn(phone, PW), MainActivity.class);
        main.findViewById(R.id.rl_open_shop).performClick();
        return next(main, ShopListActivity.class);
    }

    /** The verified user's list once the shops and the categories have come; taps the shop at position. */
    static ShopIndexActivity openShop(ShopListActivity list, int shops, int position) throws Exception {
        GridView grid = (GridView) list.findViewById(R.id.gv_shop_list);
        // The grid holds one cell more than the user's shops, so 2 shops means waiting for a count
        // of 3. The ShopSort table must also hold a row, "1" being a condition every row passes.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == shops + 1 && !local("ShopSort", "1").isEmpty());
        // The tap passes the adapter's own view for that cell, with position also used as the item
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(list, ShopIndexActivity.class);
    }

    /** 店铺设置, the first cell of the shop's home. */
    static ShopSettingActivity openSettings(ShopIndexActivity index) {
        GridView grid = (GridView) index.findViewById(R.id.no_scroll_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return next(index, ShopSettingActivity.class);
    }

    /** Picks the item at position in the pop-up menu shown last (MyPopupMenu). */
    static void pickFromMenu(int position) {
        // Robolectric's application shadow keeps the PopupWindow shown last, so this acts on
        // whichever menu opened most recently.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gv_popup_menu);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The app's stored rows of the table that match where, each column as text. */
    static List<Map<String, String>> local(String table, String where) {
        // The app's database file named jh; opening it read-only throws if the app has not created
        // it yet.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("jh").getPath();
        List<Map<String, String>> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE " + where, null)) {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++)
                    row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_FLOAT
                            ? String.valueOf(c.getDouble(i)) : c.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Runs the main looper a while longer: for replies whose handling leaves nothing to wait for. */
    static void settle() throws InterruptedException {
        // A wall-clock deadline 300 ms ahead; waitFor keeps the looper running until it has
        // passed.
        long end = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap; PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Presses the picture dialog's camera button; the camera leaves a picture in the file it was given. */
    static void takePhoto(Activity activity) throws Exception {
        // The latest dialog's btn_left_button must start the capture for a result, or the next
        // line finds no started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the file the app passed as EXTRA_OUTPUT before the result
        // arrives, because the result carries no data intent and the file is the only place the
        // picture is.
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            out.write(png(640, 480));
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
