/*
 * Posts userid, tokenid and groupid and decodes the JSON reply into a GroupInfoResponse. Its form
 * has the same three keys as ApplyToGroupApi and DeleteGroupApi, so only the URL, identifier and
 * response type set this request apart.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.GroupInfoResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GroupInfoApi extends HttpPost<GroupInfoResponse> {
    private String userid;
    private String tokenid;
    private String groupid;

    /**
     * Values are stored once and reused by every getBody call.
     */
    public GroupInfoApi(String userid, String tokenid, String groupid) {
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
    protected GroupInfoResponse parse(String rspString) {
        // The whole reply string goes to GsonUtils in a single call.
        return GsonUtils.parse(GroupInfoResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/getgroupinfo";
    }

    @Override
    protected int identifier() {
        return ApiCode.GROUP_INFO;
    }
}
