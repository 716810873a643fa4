package com.hyphenate;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's connection listener. onDisconnected gets
 * EMClient.ERROR_NETWORK (2) when the relay can't be reached, EMClient.ERROR_CONFLICT (206) when
 * the account logged in elsewhere, EMClient.ERROR_USER_REMOVED (207) when the account was removed.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
