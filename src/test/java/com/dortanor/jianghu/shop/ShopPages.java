/*
 * Helpers shared by the shop page tests: they put PNG pictures of known sizes on the test server,
 * seed a shop with one goods category, open the shop page with the extras that the maps and lists
 * use, and find list rows by their text. A picture is told apart from the layout's own image by
 * its width alone.
 */
package com.dortanor.jianghu.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.shop.activity.ShopDetailActivity;

import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the shop page tests (not a test): pictures, the shop page as the lists open it, rows. */
final class ShopPages {
    private ShopPages() {
    }

    /** A picture on the stand-in server, w x h pixels, so that a shown picture tells which it is. */
    static String picture(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the picture keeps exactly
        // w by h pixels.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return TestSupport.server().putFile(w + "x" + h + ".png", out.toByteArray());
    }

    /** Waits until the image view shows the loaded picture that is w pixels wide (the layout's own is wider). */
    static void waitForPicture(ImageView view, int w) throws Exception {
        // Only a BitmapDrawable of width w counts, so a drawable of another width or kind keeps
        // the wait going.
        TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == w);
    }

    /** A shop whose one goods sort holds the given goods, as name, price pairs; returns the shop id. */
    static int shopWithGoods(String sort, Object... goods) throws Exception {
        int sid = TestSupport.server().insert("shop", "fullname", "店" + sort);
        int gsid = TestSupport.server().insert("goodssort", "shopid", sid, "name", sort);
        // Goods come as name, price pairs; a trailing name without a price is skipped because i +
        // 1 must still be in range.
        for (int i = 0; i + 1 < goods.length; i += 2)
            TestSupport.server().insert("goods", "shopid", sid, "sortid", gsid, "goodsname", goods[i],
                    "price", goods[i + 1]);
        return sid;
    }

    /** The shop page started as the maps and lists start it (extras id and name). */
    static ShopDetailActivity openShop(int id, String name) throws Exception {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
    }

    /** Waits until a row of the list shows this text; returns the row. */
    static View row(ViewGroup list, String text) throws Exception {
        // A one-element array lets the lambda hand the row out. If several rows match, the last
        // laid-out one is returned.
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (hasText(list.getChildAt(i), text))
                    found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean hasText(View v, String text) {
        // Searches depth first. contentEquals compares by character content, so styled text in a
        // TextView still matches.
        if (v instanceof TextView)
            return text.contentEquals(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
