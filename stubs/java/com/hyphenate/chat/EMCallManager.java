package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's call manager. Voice and video calls are a device
 * and a media service that can't be had here: the state is IDLE until the caller drives it (making,
 * answering, rejecting or ending a call), each change tells the listeners; a call comes in only when
 * the device side announces it through ring(), and no one at the other end ever answers.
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

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** The device's call service announcing an incoming call: RINGING and the broadcast. */
    public void ring(Context context, String from, String type) {
        change(EMCallStateChangeListener.CallState.RINGING);
        context.sendBroadcast(new Intent(getIncomingCallBroadcastAction()).putExtra("from", from).putExtra("type", type));
    }

    public void makeVoiceCall(String to) throws HyphenateException {
        makeCall(to);
    }

    public void makeVideoCall(String to) throws HyphenateException {
        makeCall(to);
    }

    private void makeCall(String to) throws HyphenateException {
        if (callState != EMCallStateChangeListener.CallState.IDLE && callState != EMCallStateChangeListener.CallState.DISCONNECTED) {
            throw new HyphenateException(EMCallStateChangeListener.CallError.ERROR_BUSY.ordinal(), "a call is in progress");
        }
        change(EMCallStateChangeListener.CallState.CONNECTING);
    }

    public void answerCall() throws HyphenateException {
        if (callState != EMCallStateChangeListener.CallState.RINGING) {
            throw new HyphenateException(EMCallStateChangeListener.CallError.ERROR_NO_CALL.ordinal(), "no incoming call");
        }
        change(EMCallStateChangeListener.CallState.ACCEPTED);
    }

    public void rejectCall() throws HyphenateException {
        if (callState != EMCallStateChangeListener.CallState.RINGING) {
            throw new HyphenateException(EMCallStateChangeListener.CallError.ERROR_NO_CALL.ordinal(), "no incoming call");
        }
        change(EMCallStateChangeListener.CallState.DISCONNECTED);
    }

    private void change(EMCallStateChangeListener.CallState state) {
        callState = state;
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, EMCallStateChangeListener.CallError.ERROR_NONE);
        }
    }

    public EMCallStateChangeListener.CallState getCallState() {
        return callState;
    }

    public void endCall() throws HyphenateException {
        if (callState == EMCallStateChangeListener.CallState.IDLE || callState == EMCallStateChangeListener.CallState.DISCONNECTED) {
            throw new HyphenateException(EMCallStateChangeListener.CallError.ERROR_NO_CALL.ordinal(), "no call in progress");
        }
        change(EMCallStateChangeListener.CallState.DISCONNECTED);
    }
}
