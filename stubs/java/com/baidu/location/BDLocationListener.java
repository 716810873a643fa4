package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the Baidu SDK is not served).
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
