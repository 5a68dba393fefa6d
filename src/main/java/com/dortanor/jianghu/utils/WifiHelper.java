/*
 * Wraps the platform Wi-Fi manager: check or enable Wi-Fi, start a scan and read its results
 * later, read the current connection, and connect by building a configuration with
 * createWifiConfig and passing it to addNetwork. getWifiList and lookUpScan return whatever
 * results the platform last stored.
 */
package com.dortanor.jianghu.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager: state, scan and its results, the current connection, enabling Wi-Fi, and
 * adding a network.
 */
public class WifiHelper {
    /**
     * The type value that selects WEP in createWifiConfig; any other value with a password gives
     * WPA-PSK.
     */
    private static final int TYPE_WEP = 2;

    private final WifiManager mWifiManager;

    public WifiHelper(Context context) {
        // Taken from the application context, so the manager is not tied to the calling screen.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** One of the WifiManager.WIFI_STATE_* values. */
    public int checkState() {
        return mWifiManager.getWifiState();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(true);
    }

    /** The last scan's results, never null. */
    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // A null from the platform becomes an empty list, so callers can loop over the result
        // without a check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /** The last scan's results as text, one numbered line each. */
    public String lookUpScan() {
        StringBuilder text = new StringBuilder();
        List<ScanResult> results = getWifiList();
        for (int i = 0; i < results.size(); i++) {
            // Numbering starts at 1, so two results give "Index_1:…\nIndex_2:…\n" and no results
            // give "".
            text.append("Index_").append(i + 1).append(":").append(results.get(i)).append("\n");
        }
        return text.toString();
    }

    /** The current connection's SSID, "" when there is none. */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /** The current connection's BSSID, "" when there is none. */
    public String getBSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /** The current connection's network id, -1 when there is none. */
    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    public void disconnectWifi(int netId) {
        // Disabling the network does not remove it, so it stays in the saved list while the
        // connection is dropped.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /**
     * A configuration for the network: open when the password is empty, WEP when type is
     * TYPE_WEP, else WPA/WPA2-PSK.
     */
    public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects a quoted SSID, so "Home" is stored as "\"Home\""; the keys below
        // are quoted the same way, as ASCII passphrases.
        config.SSID = "\"" + ssid + "\"";
        // A null or empty password always gives an open network, whatever the type.
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Both open and shared-key authentication are allowed, so either WEP mode can connect.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Adds the network and connects to it; false when it could not be added. */
    public boolean addNetwork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        // addNetwork gives -1 on failure, and the short-circuit then skips enableNetwork; true as
        // its second argument disables the other networks so that the device joins this one.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }
}
