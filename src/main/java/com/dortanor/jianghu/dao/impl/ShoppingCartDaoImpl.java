/*
 * Keeps the local shopping cart in a SQLite table reached through the application's
 * TASQLiteDatabase pool. The constructor creates the ShoppingCart table on first use. add merges
 * by goods id, query returns every row, and delete drops a goods. The context's application object
 * must be a TAApplication, or the constructor's cast fails.
 */
package com.dortanor.jianghu.dao.impl;

import android.content.Context;

import com.ta.TAApplication;
import com.ta.util.db.TASQLiteDatabase;
import com.dortanor.jianghu.entity.ShoppingCart;

import java.util.List;

/**
 * The local shopping cart (no server side). Creates its table when it is missing.
 */
public class ShoppingCartDaoImpl {
    private final TASQLiteDatabase mDB;

    public ShoppingCartDaoImpl(Context context) {
        mDB = ((TAApplication) context.getApplicationContext()).getSQLiteDatabasePool().getSQLiteDatabase();
        if (!mDB.hasTable(ShoppingCart.class))
            mDB.creatTable(ShoppingCart.class);
    }

    /**
     * Keeps one row a goods: a goods already in the cart adds to that row's buy_num, a new one
     * gets a row whose id is numbered by SQLite.
     */
    public boolean add(ShoppingCart cart) {
        // The goods id is an int, so the where clause is built directly from it.
        List<ShoppingCart> rows = mDB.query(ShoppingCart.class, false, "goods_id=" + cart.getGoods_id(), null, null,
                null, null);
        if (rows.isEmpty())
            return mDB.insert(cart);
        ShoppingCart row = rows.get(0);
        // Adds rather than replaces, e.g. a row with buy_num 2 and an add of 3 leave one row at 5.
        row.setBuy_num(row.getBuy_num() + cart.getBuy_num());
        // The update is keyed on the row's own id, so only the first matching row changes.
        return mDB.update(row, "id=" + row.getId());
    }

    /** All cart rows. */
    public List<ShoppingCart> query() {
        return mDB.query(ShoppingCart.class, false, null, null, null, null, null);
    }

    /** Removes every row of the given goods. */
    public boolean delete(int goodsId) {
        return mDB.delete(ShoppingCart.class, "goods_id=" + goodsId);
    }
}
