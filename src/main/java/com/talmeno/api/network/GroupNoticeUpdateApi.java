/*
 * Posts a new notice for a group: the constructor captures user id, token, group id and notice
 * text, getBody() sends them as four form fields, getUrl() and identifier() select
 * URL_UPDATE_GROUP_DESE and code 1050, and parse() maps the JSON reply to CodeInfo through Gson.
 */
package com.talmeno.api.network;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.constant.ApiUrl;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GroupNoticeUpdateApi extends HttpPost<CodeInfo> {
    private String userid;
    private String tokenid;
    private String groupid;
    private String notice;

    public GroupNoticeUpdateApi(String userid, String tokenid, String groupid, String notice) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
        this.notice = notice;
    }

    @Override
    public Map<String, String> getBody() {
        // The notice text is appended exactly as passed in; no parameter goes in a query string.
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("groupid", groupid)
                .append("notice", notice)
                .build();
    }

    @Override
    protected CodeInfo parse(String json) {
        return GsonUtils.parse(CodeInfo.class, json);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return ApiUrl.URL_UPDATE_GROUP_DESE;
    }

    @Override
    protected int identifier() {
        return ApiCode.UPDATE_GROUP_DESE;
    }
}
