/*
 * Application object that, on start, initializes the Baidu map SDK and the Universal Image Loader
 * with its default configuration. It also holds the logged-in User handed between screens, a
 * shared index, and a database pool built lazily on first request.
 */
package com.dortanor.jianghu;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ta.TAApplication;
import com.ta.util.db.TASQLiteDatabasePool;
import com.dortanor.jianghu.entity.User;

public class MyApplication extends TAApplication {

    private TASQLiteDatabasePool mSQLiteDatabasePool;
    public User mUser;

    /**
     * Read and written by every BaseActivity through setSelectedIndex and getIndex; it starts at
     * 0.
     */
    public int index = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
        initImageLoader();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
    }

    @Override
    public TASQLiteDatabasePool getSQLiteDatabasePool() {
        // The pool is built and createPool runs only on the first call; later calls return the
        // same instance, with name "jh" and version 1.
        if (mSQLiteDatabasePool == null) {
            mSQLiteDatabasePool = TASQLiteDatabasePool.getInstance(this, "jh", 1, true);
            mSQLiteDatabasePool.createPool();
        }

        return mSQLiteDatabasePool;
    }
}
