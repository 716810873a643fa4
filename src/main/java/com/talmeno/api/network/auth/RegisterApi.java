/*
 * Holds five strings set once in the constructor, maps them onto form keys in getBody, and decodes
 * the JSON reply into a RegisterResponse with GsonUtils; getQueryString supplies no query string.
 */
package com.talmeno.api.network.auth;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.auth.RegisterResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * Registers an account from a phone number, password, verification code, nickname and uploaded avatar
 * name, all sent as plain form values.
 */
public class RegisterApi extends HttpPost<RegisterResponse> {

    private String mPhone;
    private String mPassword;
    private String mVertifyCode;
    private String mNick;
    /**
     * Holds the avatar name given by the caller; this class only forwards it and performs no
     * upload itself.
     */
    private String mAvatar;

    public RegisterApi(String mobilenum, String password, String vertifycode, String nick, String avatar) {
        this.mPhone = mobilenum;
        this.mPassword = password;
        this.mVertifyCode = vertifycode;
        this.mNick = nick;
        this.mAvatar = avatar;
    }

    @Override
    public Map<String, String> getBody() {
        // Keys are sent exactly as written, so mixed-case NickName and FaceName sit beside
        // lower-case mobilenum, password and vertifycode, and any change to these strings changes
        // the field names in the form.
        return ParamBuilder.newInstance()
                .append("mobilenum", mPhone)
                .append("password", mPassword)
                .append("vertifycode", mVertifyCode)
                .append("NickName", mNick)
                .append("FaceName", mAvatar)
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
        return "https://node.chat.example/api/user/register";
    }

    @Override
    protected int identifier() {
        return ApiCode.REGISTER;
    }
}
