/*
 * Keeps each call setting in a private field with no getter, so no setting reaches a call.
 */
package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's call options: kept as set (calls are a device here).
 */
public class EMCallOptions {
    private int minVideoKbps;
    private int maxVideoKbps;
    private int maxVideoFrameRate;
    private int audioSampleRate;
    private int videoWidth;
    private int videoHeight;
    private boolean fixedVideoResolution;
    private boolean sendPushIfOffline;

    public void setMinVideoKbps(int kbps) {
        minVideoKbps = kbps;
    }

    public void setMaxVideoKbps(int kbps) {
        maxVideoKbps = kbps;
    }

    public void setMaxVideoFrameRate(int rate) {
        maxVideoFrameRate = rate;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void enableFixedVideoResolution(boolean enable) {
        fixedVideoResolution = enable;
    }

    public void setIsSendPushIfOffline(boolean send) {
        sendPushIfOffline = send;
    }
}
