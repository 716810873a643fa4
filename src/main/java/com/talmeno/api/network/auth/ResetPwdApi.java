/*
 * Sends a phone number and a password as a two-field POST form and decodes the JSON reply into
 * RegisterResponse, the same type the registration request uses.
 */
package com.talmeno.api.network.auth;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.auth.RegisterResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 忘记密码
 */

public class ResetPwdApi extends HttpPost<RegisterResponse> {

    private String mPhone;
    /**
     * Unlike the other fields this one has no m prefix; it goes out unchanged under the key
     * password.
     */
    private String password;

    public ResetPwdApi(String phone, String password) {
        this.mPhone = phone;
        this.password = password;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("mobilenum", mPhone)
                .append("password", password)
                .build();
    }

    @Override
    protected RegisterResponse parse(String rspString) {
        return GsonUtils.parse(RegisterResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/user/find";
    }

    @Override
    protected int identifier() {
        // Reuses the CHANGE_PWD code; no constant named for this class is used.
        return ApiCode.CHANGE_PWD;
    }
}
