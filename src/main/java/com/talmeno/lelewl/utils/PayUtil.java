/*
 * Runs the Alipay SDK payment on a new thread and posts the result string to the given handler.
 * The handler's own looper decides which thread handles the result.
 */
package com.talmeno.lelewl.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.talmeno.api.constant.Actions;

/**
 * 调起支付宝支付：在子线程里调用 PayTask.pay，结果（原始字符串）以 what=SDK_PAY_FLAG 发给 handler
 */
public class PayUtil {

    private Activity mActivity;
    private Handler mHandler;

    public PayUtil(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public void AliPay(final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pay blocks until the payment flow ends, which is why it runs off the calling
                // thread.
                String result = new PayTask(mActivity).pay(payInfo, true);
                Message msg = Message.obtain();
                msg.what = Actions.SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
