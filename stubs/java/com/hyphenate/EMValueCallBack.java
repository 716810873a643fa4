package com.hyphenate;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's EMValueCallBack: an asynchronous call with a value.
 */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
