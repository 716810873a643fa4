/*
 * Sends userid, tokenid and a friends string as a POST form and decodes the reply into a
 * FriendDetailInfoResponse. The friends value is passed through untouched, so its format is set
 * wholly by the caller.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.FriendDetailInfoResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 获取好友详细信息接口
 */

public class FriendsDetailInfoApi extends HttpPost<FriendDetailInfoResponse> {

    private String userid;
    private String tokenid;
    /**
     * Sent under the key friends, the same key FriendsVersionApi and GroupUserDetailApi use.
     */
    private String friends;

    public FriendsDetailInfoApi(String userid, String tokenid, String friends) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.friends = friends;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("friends", friends)
                .build();
    }

    @Override
    protected FriendDetailInfoResponse parse(String rspString) {
        return GsonUtils.parse(FriendDetailInfoResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/user/getfriendsdetail";
    }

    @Override
    protected int identifier() {
        return ApiCode.FRIEND_DETAIL_INFO;
    }
}
