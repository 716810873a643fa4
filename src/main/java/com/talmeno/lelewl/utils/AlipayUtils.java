/*
 * Starts an Alipay payment and reports its outcome. aliPay posts the user id, amount and type to
 * the pay endpoint. On a zero result code it hands the returned pay info to PayUtil together with
 * mhandler. mhandler turns a result message into a call on PayCallback, or into a short toast when
 * no callback was given. The single-argument constructor leaves mCallback null, so that instance
 * always reports through toasts.
 */
package com.talmeno.lelewl.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.activity.alipay.PayResult;
import com.talmeno.lelewl.activity.main.wallet.bean.PayBean;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.Param;
import com.talmeno.sdk.utils.business.HTHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class AlipayUtils {

    private Activity mContext;
    private PayCallback mCallback;

    public AlipayUtils(Activity context) {
        mContext = context;
    }

    public AlipayUtils(Activity context, PayCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * The user id is read from HTApp at call time, so a user must already be logged in. The amount
     * and type are sent as given, without checks.
     */
    public void aliPay(final String totalPay, final String type) {
        List<Param> paramList = new ArrayList<>();
        paramList.add(new Param("userId", HTApp.getInstance().getUserInfo().getUserId()));
        paramList.add(new Param("totalPay", totalPay));
        paramList.add(new Param("type", type));
        new HTHttpUtils(mContext).post(paramList, "https://api.messenger.example/app/pay", new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                PayBean data = GsonUtils.parse(PayBean.class, response.toString());
                // Only code 0 starts the payment; any other code ends silently, with no callback
                // and no toast.
                if (data.getCode() == 0) {
                    String payInfo = data.getData().getPayInfo();
                    final PayUtil payUtil = new PayUtil(mContext, mhandler);
                    payUtil.AliPay(payInfo);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                T.showShort(errorMsg);
            }
        });
    }

    /**
     * Messages reach this handler on the thread whose looper it was bound to, so callbacks run
     * there rather than on the network thread.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 支付通知
                case 1:
                    // For what == 1, msg.obj must be the raw result string that PayResult parses;
                    // a different type fails the cast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (mCallback != null) {
                            mCallback.succeed("支付成功");
                        } else {
                            T.showShort("支付成功");
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为8000则代表支付结果确认中
                        if (mCallback != null) {
                            mCallback.failed("支付结果确认中");
                        } else {
                            T.showShort("支付结果确认中");
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.failed("未支付成功");
                        } else {
                            T.showShort("未支付成功");
                        }
                    }
                    break;
                case 2:
                    // 支付宝客户端检查结果，未作处理
                    boolean isExist = (boolean) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 通用支付结果回调
     */
    public interface PayCallback {
        /**
         * 支付成功
         * @param msg 提示消息
         */
        void succeed(String msg);
        /**
         * 支付失败
         * @param msg 提示消息
         */
        void failed(String msg);
    }
}
