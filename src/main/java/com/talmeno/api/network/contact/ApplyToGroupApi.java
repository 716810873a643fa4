/*
 * Posts userid, tokenid and groupid as a form and decodes the reply into a NodeResponse. Only the
 * group id names the target; no member or message field is sent.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class ApplyToGroupApi extends HttpPost<NodeResponse> {

    private String userid;
    private String tokenid;
    private String groupid;

    /**
     * All three values are stored once and read on each getBody call, so repeated calls build
     * equal maps.
     */
    public ApplyToGroupApi(String userid, String tokenid, String groupid) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("groupid", groupid)
                .build();
    }

    @Override
    protected NodeResponse parse(String rspString) {
        // The whole reply string goes to GsonUtils in one call; no fields are read here.
        return GsonUtils.parse(NodeResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/invitegroup";
    }

    @Override
    protected int identifier() {
        return ApiCode.GROUP_APPLY;
    }
}
