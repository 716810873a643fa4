/*
 * Posts a user id, a token id and an item id as form fields and decodes the reply with GsonUtils
 * into a PacketDetailResponse. The class is typed on NodeResponse, but its parse override returns
 * that narrower type.
 */
package com.talmeno.api.network.collection;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.api.response.contact.PacketDetailResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class DeleteCollectionApi extends HttpPost<NodeResponse> {

    private String userid;
    private String tokenid;
    private String id;
    public DeleteCollectionApi(String userid, String tokenid, String id) {

        this.userid = userid;
        this.tokenid = tokenid;
        this.id = id;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("id", id)
                .build();
    }

    /**
     * Java accepts this covariant return only because PacketDetailResponse is a subtype of
     * NodeResponse; callers typed on the base see a NodeResponse, though the object built is a
     * PacketDetailResponse.
     */
    @Override
    protected PacketDetailResponse parse(String rspString) {
        return GsonUtils.parse(PacketDetailResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/msg/deletecollectmsg";
    }

    @Override
    protected int identifier() {
        return ApiCode.COLLECT_DELETE;
    }
}
