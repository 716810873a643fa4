/*
 * Posts a user id, a token id and a data string as form fields and decodes the JSON reply into a
 * NodeResponse. The data string is forwarded as it is, so the form carries whatever encoding the
 * caller gave the collected item.
 */
package com.talmeno.api.network.collection;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class CollectMessageApi extends HttpPost<NodeResponse> {

    private String userid;
    private String tokenid;
    /**
     * Never inspected by this class, only passed on under the data key.
     */
    private String data;

    public CollectMessageApi(String userid, String tokenid, String data) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.data = data;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("data", data)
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
        return "https://node.chat.example/api/msg/collectmsg";
    }

    @Override
    protected int identifier() {
        return ApiCode.COLLECT_MESSAGE;
    }
}
