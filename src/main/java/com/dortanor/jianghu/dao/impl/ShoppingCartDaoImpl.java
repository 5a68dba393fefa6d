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

    /** Stores one cart row; its id is numbered by SQLite. */
    public boolean add(ShoppingCart cart) {
        return mDB.insert(cart);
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
