package com.hyphenate;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's EMCallBack: the result of an asynchronous call.
 * Callbacks run on the stand-in's own background threads.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
