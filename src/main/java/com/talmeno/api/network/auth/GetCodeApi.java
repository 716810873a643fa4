/*
 * Asks for a verification code by posting a phone number and an int action, then decodes the JSON
 * reply into a NodeResponse. Action 4 is the only special case: the constructor captures a user id
 * and getBody adds it as a third field.
 */
package com.talmeno.api.network.auth;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTApp;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 请求验证码
 */

public class GetCodeApi extends HttpPost<NodeResponse> {

    private String mPhone;
    private int mAction;
    private String mUserid;

    public GetCodeApi(String mobilenum, int action) {
        this.mPhone = mobilenum;
        this.mAction = action;
        // action 4 also sends the logged-in user's id
        if (mAction == 4){
            // The id is read once, here, from the app-wide HTApp instance, so the form carries
            // whichever user was set when this object was built, even if getBody runs later.
            mUserid = HTApp.getInstance().getUserInfo().getUserId();
        }
    }

    @Override
    public Map<String, String> getBody() {
        // For any other action mUserid stays null and is not appended, so the form has only
        // mobilenum and action.
        if (mAction == 4){
            return ParamBuilder.newInstance()
                    .append("mobilenum", mPhone)
                    .append("action", mAction + "")
                    .append("userid", mUserid)
                    .build();
        }
        return ParamBuilder.newInstance()
                .append("mobilenum", mPhone)
                .append("action", mAction + "")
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
        return "https://node.chat.example/api/user/getcode";
    }

    @Override
    protected int identifier() {
        return ApiCode.GET_CODE;
    }
}
