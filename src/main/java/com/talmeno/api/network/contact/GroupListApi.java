/*
 * Posts only userid and tokenid and decodes the JSON reply into a GroupListResponse. Unlike
 * GroupInfoApi no group id is sent, so the form has just these two keys.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.GroupListResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GroupListApi extends HttpPost<GroupListResponse> {
    private String userid;
    private String tokenid;

    public GroupListApi(String userid,String tokenid){
        this.userid = userid;
        this.tokenid = tokenid;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .build();
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/getgrouplist";
    }

    @Override
    protected int identifier() {
        return ApiCode.GROUP_LIST;
    }

    /**
     * Declared last here, unlike in the other classes, but member order in a Java class has no
     * effect on which override runs.
     */
    @Override
    protected GroupListResponse parse(String rspString) {
        return GsonUtils.parse(GroupListResponse.class, rspString);
    }
}
