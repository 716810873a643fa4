/*
 * Asks ConnectivityManager for the active network and reports true only when one exists and says
 * it is connected.
 */
package com.talmeno.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    /** 当前有可用且已连接的网络 */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as
        // disconnected.
        return info != null && info.isConnected();
    }
}
