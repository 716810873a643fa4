package com.cjt2325.cameralibrary.listener;

/**
 * Stand-in for the cjt2325 camera library's button callback (not served).
 */
public interface ClickListener {
    void onClick();
}
