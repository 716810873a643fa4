/*
 * Posts a five-field form (userid, tokenid, groupid, friendid and a string action) to act on one
 * member of one group, then decodes the reply into a GroupHandlerPeopleResponse. The caller alone
 * decides which action string is sent.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.GroupHandlerPeopleResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GroupHandlerPeopleApi extends HttpPost<GroupHandlerPeopleResponse> {

    private String userid;
    private String tokenid;
    private String groupid;
    private String friendid;
    /**
     * A String like AddOrDeleteFriendApi's action, not an int, so it is sent without conversion.
     */
    private String action;

    public GroupHandlerPeopleApi(String userid, String tokenid, String groupid, String friendid, String action) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
        this.friendid = friendid;
        this.action = action;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("groupid", groupid)
                .append("friendid", friendid)
                .append("action", action)
                .build();
    }

    @Override
    protected GroupHandlerPeopleResponse parse(String rspString) {
        // Decoding is left to GsonUtils, with GroupHandlerPeopleResponse as the target type.
        return GsonUtils.parse(GroupHandlerPeopleResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/handleuser";
    }

    @Override
    protected int identifier() {
        return ApiCode.GROUP_HANDLER_PEOPLE;
    }

}
