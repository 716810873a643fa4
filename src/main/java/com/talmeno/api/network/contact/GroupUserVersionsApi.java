/*
 * Posts the caller's userid and tokenid together with a groupid to the group user list endpoint,
 * and maps the JSON reply onto GroupUserVersionResponse through GsonUtils.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.GroupUserVersionResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GroupUserVersionsApi extends HttpPost<GroupUserVersionResponse> {

    /**
     * All three request values are set once in the constructor and never reassigned, so each
     * instance stands for one fixed request.
     */
    private String userid;
    private String tokenid;
    private String groupid;

    public GroupUserVersionsApi(String userid,String tokenid,String groupid){
        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
    }


    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("groupid",groupid)
                .build();
    }

    @Override
    protected GroupUserVersionResponse parse(String jsonData) {
        return GsonUtils.parse(GroupUserVersionResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        // No query string is built, because every parameter goes in the body map that getBody
        // returns.
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/group/getgroupuserlist";
    }

    @Override
    protected int identifier() {
        return ApiCode.GROUP_USER_VERSION;
    }
}
