/*
 * Posts only userid and tokenid to the getpicversion endpoint and parses the JSON reply into
 * EmotionVersionResponse.
 */
package com.talmeno.api.network.emotion;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.emotion.EmotionVersionResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class EmotionVersionApi extends HttpPost<EmotionVersionResponse> {

    private String userid;
    private String tokenid;

    /**
     * Only these two credentials are needed, so the constructor takes no other argument.
     */
    public EmotionVersionApi(String userid,String tokenid){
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

    /**
     * GsonUtils.parse is given EmotionVersionResponse.class, so the JSON is mapped onto that
     * type's fields.
     */
    @Override
    protected EmotionVersionResponse parse(String jsonData) {
        return GsonUtils.parse(EmotionVersionResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/upload/getpicversion";
    }

    @Override
    protected int identifier() {
        return ApiCode.EMOTION_VERSION;
    }
}
