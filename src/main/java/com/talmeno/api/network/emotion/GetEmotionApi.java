/*
 * Posts userid and tokenid to the getimage endpoint and parses the JSON reply into
 * GetEmotionResponse. Its body is the same two-field map as EmotionVersionApi's, and only the URL,
 * response type and ApiCode differ.
 */
package com.talmeno.api.network.emotion;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.emotion.GetEmotionResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class GetEmotionApi extends HttpPost<GetEmotionResponse> {

    private String userid;
    private String tokenid;

    public GetEmotionApi(String userid,String tokenid){
        this.userid = userid;
        this.tokenid = tokenid;
    }

    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .build();
    }

    @Override
    protected GetEmotionResponse parse(String jsonData) {
        return GsonUtils.parse(GetEmotionResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        // The URL is a fixed literal, so pointing this request at another host or path means
        // editing this string.
        return "https://node.chatservice.example/api/upload/getimage";
    }

    @Override
    protected int identifier() {
        return ApiCode.GET_EMOTION;
    }
}
