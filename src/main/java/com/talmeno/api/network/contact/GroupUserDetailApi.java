/*
 * Sends userid, tokenid, groupid and a friends string and decodes the reply into a
 * GroupUserDetailResponse. It is the only class here that sends both groupid and friends.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.GroupUserDetailResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GroupUserDetailApi extends HttpPost<GroupUserDetailResponse> {
    private String userid;
    private String tokenid;
    private String groupid;
    /**
     * Sent under the key friends with no conversion, so any list it stands for must already be
     * joined into this one string.
     */
    private String friends;


    /**
     * All four values are stored as given and read when getBody is called.
     */
    public GroupUserDetailApi(String userid, String tokenid, String groupid, String friends) {

        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
        this.friends = friends;
    }

    @Override
    public Map<String, String> getBody() {
        ParamBuilder builder = ParamBuilder.newInstance();
        builder.append("userid",userid);
        builder.append("tokenid",tokenid);
        builder.append("groupid",groupid);
        builder.append("friends",friends);
        return builder.build();
    }

    @Override
    protected GroupUserDetailResponse parse(String rspString) {
        return GsonUtils.parse(GroupUserDetailResponse.class,rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/getgroupuserdetail";
    }

    @Override
    protected int identifier() {
        return ApiCode.GROUP_USER_DETAIL;
    }
}
