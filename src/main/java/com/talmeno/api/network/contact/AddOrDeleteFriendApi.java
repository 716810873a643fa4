/*
 * Sends one form for both adding and removing a friend: userid, tokenid, friendid and a
 * caller-chosen action string. The reply is decoded into a NodeResponse.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 添加或删除好友
 */

public class AddOrDeleteFriendApi extends HttpPost<NodeResponse> {

    private String userid;
    private String tokenid;
    private String friendid;
    /**
     * Kept as a String, not an int as in GetCodeApi, so its text is sent exactly as the caller
     * gives it with no conversion.
     */
    private String action;

    public AddOrDeleteFriendApi(String userid, String tokenid, String friendid, String action) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.friendid = friendid;
        this.action = action;
    }

    @Override
    public Map<String, String> getBody() {
        // All four values pass through unchanged; this class does not check the action text.
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("friendid", friendid)
                .append("action", action)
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
        return "https://node.chat.example/api/user/handlefriend";
    }

    @Override
    protected int identifier() {
        return ApiCode.ADD_OR_DELETE_FRIEND;
    }
}
