/*
 * Posts a user id and a password as form fields and decodes the JSON reply with GsonUtils into a
 * LoginResponse. Both values are fixed in the constructor and sent unchanged, and no query string
 * is used.
 */
package com.talmeno.api.network.auth;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 *  登录
 */
public class LoginApi extends HttpPost<LoginResponse> {

    /**
     * Sent under the key userid; the phone-number requests in this package use mobilenum instead.
     */
    private String mUserId;
    private String mPassword;

    public LoginApi(String userId, String password) {
        // Only makes the implicit call to HttpPost's no-argument constructor explicit.
        super();
        this.mUserId = userId;
        this.mPassword = password;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", mUserId)
                .append("password", mPassword)
                .build();
    }

    @Override
    protected LoginResponse parse(String rspString) {
        return GsonUtils.parse(LoginResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/user/login";
    }

    @Override
    protected int identifier() {
        return ApiCode.LOGIN;
    }
}
