/*
 * Posts the user id and token to the user detail endpoint and turns the reply into a
 * MyDetailInfoResponse. The HttpPost base uses getBody, getUrl and parse, and identifier supplies
 * the ApiCode that tags this request. No query string is sent.
 */
package com.talmeno.api.network.me;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.me.MyDetailInfoResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 获取自己的信息
 * 1006
 * userId 用户ID
 * token  token
 */

public class MyDetailInfoApi extends HttpPost<MyDetailInfoResponse> {
    private String mUserid;
    private String mToken;
    public MyDetailInfoApi(String userid, String token) {
        this.mUserid = userid;
        this.mToken = token;
    }

    @Override
    public Map<String, String> getBody() {
        // The form keys are userid and tokenid, so the value held in mToken travels under the name
        // tokenid.
        return ParamBuilder.newInstance()
                .append("userid", mUserid)
                .append("tokenid", mToken)
                .build();
    }

    @Override
    protected MyDetailInfoResponse parse(String data) {
       return GsonUtils.parse(MyDetailInfoResponse.class, data);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat-backend.example/api/user/getmydetail";
    }

    @Override
    protected int identifier() {
        return ApiCode.MY_DETAIL_INFO;
    }
}
