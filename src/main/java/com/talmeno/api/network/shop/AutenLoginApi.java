/*
 * Authenticates a user with the backend by a GET whose query string carries only userId. The reply
 * is parsed as a JavaResponse2. No token or body is sent.
 */
package com.talmeno.api.network.shop;

import com.talmeno.api.base.HttpGet;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.JavaResponse2;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

/**
 * 登录到后台鉴权
 */

public class AutenLoginApi extends HttpGet<JavaResponse2> {
    private String userId;
    public AutenLoginApi(String userId){
        this.userId = userId;
    }

    @Override
    public String getQueryString() {
        // Uses the builder's toString rather than build, because this method must return text, not
        // a map.
        return ParamBuilder.newInstance().append("userId",userId).toString();
    }


    @Override
    protected JavaResponse2 parse(String data) {
        return GsonUtils.parse(JavaResponse2.class,data);
    }

    @Override
    public String getUrl() {
        return "https://api.chat-backend.example/LLWL/users/login";
    }

    @Override
    protected int identifier() {
        return ApiCode.API_AUTH_LOGIN;
    }
}
