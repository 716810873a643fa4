package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's call state listener.
 */
public interface EMCallStateChangeListener {

    enum CallState {IDLE, RINGING, CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL}

    enum CallError {ERROR_NONE, ERROR_NO_CALL, ERROR_BUSY}

    void onCallStateChanged(CallState callState, CallError error);
}
