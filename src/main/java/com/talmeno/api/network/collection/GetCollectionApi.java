/*
 * Requests collected items with just the user id and token id in the POST form and decodes the
 * JSON reply into a GetCollectionResponse. Unlike CollectMessageApi and DeleteCollectionApi it
 * sends no item data, only these two values.
 */
package com.talmeno.api.network.collection;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.collection.GetCollectionResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GetCollectionApi extends HttpPost<GetCollectionResponse> {

    private String userid;
    private String tokenid;

    public GetCollectionApi(String userid, String tokenid) {
        this.userid = userid;
        this.tokenid = tokenid;
    }

    @Override
    public Map<String, String> getBody() {
        // Both values are fixed at construction, so sending a different token needs a new
        // instance.
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .build();
    }

    @Override
    protected GetCollectionResponse parse(String rspString) {
        return GsonUtils.parse(GetCollectionResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/msg/getcollectmsg";
    }

    @Override
    protected int identifier() {
        return ApiCode.COLLECT_GET;
    }
}
