/*
 * Sends a phone number, an int action and a verification code as a POST form and decodes the JSON
 * reply into a NodeResponse with GsonUtils. All three values are fixed in the constructor, so
 * every getBody call builds the same form, and no query string is supplied.
 */
package com.talmeno.api.network.auth;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 验证验证码
 */

public class CheckCodeApi extends HttpPost<NodeResponse> {

    private String mPhone;
    private int mAction;
    private String mVertifycode;

    public CheckCodeApi(String mobilenum, int action, String verifycode) {
        this.mPhone = mobilenum;
        this.mAction = action;
        this.mVertifycode = verifycode;
    }

    @Override
    public Map<String, String> getBody() {
        // Concatenating with "" turns the int action into its decimal text, so 2 becomes "2"; on
        // the code it also means a null code is sent as the four letters "null".
        return ParamBuilder.newInstance()
                .append("mobilenum", mPhone)
                .append("action", mAction + "")
                .append("vertifycode", mVertifycode + "")
                .build();
    }

    @Override
    protected NodeResponse parse(String rspString) {
        return GsonUtils.parse(NodeResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/user/checkcode";
    }

    @Override
    protected int identifier() {
        return ApiCode.CHECK_CODE;
    }
}
