// Stand-in for the Baidu location SDK (com.baidu.location): receives fixes from a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
