package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's call manager. Voice and video calls are a device
 * and a media service that can't be had here: no call ever comes in, the state is IDLE until the
 * caller drives it, and ending a call moves it to DISCONNECTED and tells the listeners.
 */
public class EMCallManager {
    private final EMCallOptions callOptions = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile EMCallStateChangeListener.CallState callState = EMCallStateChangeListener.CallState.IDLE;

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    /** The broadcast an incoming call would be announced with (extras "from", "type"). */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.stub.INCOMING_CALL";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public EMCallStateChangeListener.CallState getCallState() {
        return callState;
    }

    public void endCall() throws HyphenateException {
        if (callState == EMCallStateChangeListener.CallState.IDLE || callState == EMCallStateChangeListener.CallState.DISCONNECTED) {
            throw new HyphenateException(EMCallStateChangeListener.CallError.ERROR_NO_CALL.ordinal(), "no call in progress");
        }
        callState = EMCallStateChangeListener.CallState.DISCONNECTED;
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(callState, EMCallStateChangeListener.CallError.ERROR_NONE);
        }
    }
}
