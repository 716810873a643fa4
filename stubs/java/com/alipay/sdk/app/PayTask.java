package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served; a billing service). No Alipay
 * is reachable here, so pay() always answers unpaid (resultStatus 4000) and no money moves. Only a
 * test's own call of {@link #payNextForTest()} makes the next pay() answer paid (9000); crediting
 * the wallet stays the stand-in backend's business (stub.server.PayApi.markPaid).
 */
public class PayTask {

    private static volatile boolean payNext;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next pay() (one only) answers paid. */
    public static void payNextForTest() {
        payNext = true;
    }

    /** Blocks like the real SDK; the answer has the SDK's form resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        if (payNext) {
            payNext = false;
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={支付宝不可用};result={}";
    }
}
