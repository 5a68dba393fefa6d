package com.dortanor.jianghu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {
    ConnectivityManager mManager;
    NetworkInfo mNetInfo;
    NetworkInfo.State mWifiState;

    public ConnectionHelper(Context context) {
        mManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NetworkInfo getNetInfo() {
        return mNetInfo = mManager.getActiveNetworkInfo();
    }

    public NetworkInfo.State getWifiState() {
        return mWifiState = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();
    }

}
