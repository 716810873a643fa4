/*
 * Builds a POST request that sets circle visibility between the user and one friend: the
 * constructor stores the five values, getBody() turns them into form fields, getUrl() and
 * identifier() select the circle-permission endpoint and code 1060, and parse() maps the JSON
 * reply to CodeInfo through Gson.
 */
package com.talmeno.api.network;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.constant.ApiUrl;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 设置朋友圈权限
 */
public class CirclePermissionApi extends HttpPost<CodeInfo> {
    private String userid;
    private String tokenid;
    private String friendid;
    private int type;
    private int circleavailable;

    public CirclePermissionApi(String userid, String tokenid, String friendid, int type, int circleavailable) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.friendid = friendid;
        this.type = type;
        this.circleavailable = circleavailable;
    }

    @Override
    public Map<String, String> getBody() {
        // The two ints are sent as decimal strings through string concatenation, for example a
        // type of 1 becomes "1".
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("friendid", friendid)
                .append("type",""+type)
                .append("circleavailable",""+circleavailable)
                .build();
    }

    @Override
    protected CodeInfo parse(String json) {
        return GsonUtils.parse(CodeInfo.class, json);
    }

    @Override
    public String getQueryString() {
        // Returns null because every parameter is carried in the body from getBody().
        return null;
    }

    @Override
    public String getUrl() {
        return ApiUrl.URL_CIRCLE_PREMISSION;
    }

    @Override
    protected int identifier() {
        return ApiCode.CIRCLE_PREMISSION;
    }
}
