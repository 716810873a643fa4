/*
 * Posts just userid and tokenid and decodes the JSON reply into a FriendIdsResponse. Unlike
 * FriendsDetailInfoApi and FriendsVersionApi it sends no friends string, so these two values make
 * up the whole form.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.FriendIdsResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 获取好友ID列表接口
 */

public class FriendIdsApi extends HttpPost<FriendIdsResponse> {

    private String userid;
    private String tokenid;

    /**
     * Both values are fixed here, so a refreshed token needs a new FriendIdsApi instance.
     */
    public FriendIdsApi(String userid, String tokenid) {
        this.userid = userid;
        this.tokenid = tokenid;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .build();
    }

    @Override
    protected FriendIdsResponse parse(String rspString) {
        return GsonUtils.parse(FriendIdsResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/user/getfriendids";
    }

    @Override
    protected int identifier() {
        return ApiCode.FRIEND_IDS;
    }
}
