/*
 * Connection callbacks plus three code constants, 0 to 2, which as interface fields are implicitly
 * static and final.
 */
package com.talmeno.sdk.listener;

public interface HTConnectionListener {
    /**
     * 连接成功
     */
    void onConnected();

    /**
     * 连接断开
     */
    void onDisconnected();

    public final static int NUMORL = 0;

    public final static int CONFLICT = 1;//产生冲突,返回错误码

    public final static int RECONNECT_ERROR = 2;//重连错误

    /**
     * 与其他设备冲突
     */
    void onConflict();

}
