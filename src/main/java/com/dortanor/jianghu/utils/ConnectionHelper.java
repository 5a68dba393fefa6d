/*
 * Wraps the system ConnectivityManager to report the active network and the Wi-Fi state, keeping
 * each latest answer in a field.
 */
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

    /**
     * Queries afresh on every call and stores the result in mNetInfo. Android returns null when no
     * network is active.
     */
    public NetworkInfo getNetInfo() {
        return mNetInfo = mManager.getActiveNetworkInfo();
    }

    public NetworkInfo.State getWifiState() {
        // A device without Wi-Fi has no such network info: its Wi-Fi counts as disconnected.
        NetworkInfo wifiInfo = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
    }

}
