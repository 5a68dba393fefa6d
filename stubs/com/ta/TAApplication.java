// Stand-in for the ThinkAndroid application base (com.ta): an Application that hands out the database pool.
package com.ta;

import android.app.Application;

import com.ta.util.db.TASQLiteDatabasePool;

public class TAApplication extends Application {

    public TASQLiteDatabasePool getSQLiteDatabasePool() {
        return null;
    }
}
