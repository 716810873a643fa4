package com.cjt2325.cameralibrary.listener;

/**
 * Stand-in for the cjt2325 camera library's error callback (not served).
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
