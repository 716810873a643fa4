/*
 * Builds the request that sends a red packet. All eight constructor values are turned into strings
 * and handed to HttpJsonPost as one map, and the reply is parsed into a SendRedResponse. No query
 * string is used.
 */
package com.talmeno.api.network.redpackage;

import com.talmeno.api.base.HttpJsonPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.redpackage.SendRedResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 发红包
 */

public class SendRedApi extends HttpJsonPost<SendRedResponse> {
    private int type;
    private String payPassword;
    private int payType;
    private int isavg;
    private String money;
    private String message;
    private int num;
    private String userId;

    /**
     * Parameters come in alphabetical order, not field order. Callers must pass isavg, message,
     * money, num, payPassword, payType, type and userId in that sequence. Several are int, so
     * swapping two of them still compiles.
     */
    public SendRedApi(int isavg, String message, String money, int num, String payPassword, int payType, int type, String userId) {
        this.isavg = isavg;
        this.message = message;
        this.money = money;
        this.num = num;
        this.payPassword = payPassword;
        this.payType = payType;
        this.type = type;
        this.userId = userId;
    }



    @Override
    public Map<String, String> getBody() {
        // Ints become decimal text by appending an empty string, so num 5 becomes "5". money stays
        // the caller's own string and its format is not checked here.
        return ParamBuilder.newInstance()
                .append("isavg", isavg+"")
                .append("message", message)
                .append("money", money)
                .append("num", num+"")
                .append("payPassword", payPassword)
                .append("payType", payType+"")
                .append("type", type+"")
                .append("userId", userId)
                .build();
    }

    @Override
    protected SendRedResponse parse(String data) {
       return GsonUtils.parse(SendRedResponse.class,data);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://api.chat-backend.example/LLWL/reds/send";
    }

    @Override
    protected int identifier() {
        return ApiCode.SEND_RED;
    }
}
