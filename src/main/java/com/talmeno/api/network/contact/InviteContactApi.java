/*
 * Posts the caller's userid and tokenid with a fromphone and tophone pair to the user invite
 * endpoint, and reads the reply as the generic NodeResponse through GsonUtils.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class InviteContactApi extends HttpPost<NodeResponse> {

    private String token;
    private String userId;
    private String fromPhone;
    private String toPhone;

    /**
     * The token comes first here, before userId, unlike the other request classes in this package,
     * so callers must mind the argument order.
     */
    public InviteContactApi(String token,String userId,String fromPhone,String toPhone){
        this.token = token;
        this.userId = userId;
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
    }

    @Override
    public Map<String, String> getBody() {
        // Field names are mapped onto the body keys here: userId is sent as "userid" and token as
        // "tokenid", matching the keys the sibling requests use.
        return ParamBuilder.newInstance()
                .append("userid", userId)
                .append("tokenid", token)
                .append("fromphone", fromPhone)
                .append("tophone",toPhone)
                .build();
    }

    @Override
    protected NodeResponse parse(String jsonData) {
        return GsonUtils.parse(NodeResponse.class, jsonData);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/user/invite";
    }

    @Override
    protected int identifier() {
        return ApiCode.INVITE_CONTACT;
    }
}
