/*
 * Posts userid, tokenid and friends and decodes the JSON reply into a FriendsVersionResponse. It
 * builds the same three-key form as FriendsDetailInfoApi; only the URL, the identifier and the
 * response type differ.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.FriendsVersionResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class FriendsVersionApi extends HttpPost<FriendsVersionResponse>{
    private String userId;
    private String token;
    private String friends;

    public FriendsVersionApi(String userId,String token,String friends){
        this.userId = userId;
        this.token = token;
        this.friends = friends;
    }

    @Override
    public Map<String, String> getBody() {
        // The field token is sent as tokenid and userId as userid; the form carries the key text,
        // not the field name.
        return ParamBuilder.newInstance()
                .append("userid",userId)
                .append("tokenid",token)
                .append("friends",friends)
                .build();
    }

    @Override
    protected FriendsVersionResponse parse(String rspString) {
        return GsonUtils.parse(FriendsVersionResponse.class,rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/user/getfriendslist";
    }

    @Override
    protected int identifier() {
        return ApiCode.FRIEND_VERSION;
    }
}
