/*
 * Posts userid, tokenid and md5 to the checkimage endpoint and parses the JSON reply into
 * CheckEmotionResponse. It differs from AddEmotionApi only in leaving out picname and in its URL,
 * response type and ApiCode.
 */
package com.talmeno.api.network.emotion;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.emotion.CheckEmotionResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class CheckEmotionApi extends HttpPost<CheckEmotionResponse> {

    private String userid;
    private String tokenid;
    private String md5;

    /**
     * The md5 value here is sent under the same "md5" key that AddEmotionApi uses.
     */
    public CheckEmotionApi(String userid, String tokenid, String md5){
        this.userid = userid;
        this.tokenid = tokenid;
        this.md5 = md5;
    }


    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("md5",md5)
                .build();
    }

    @Override
    protected CheckEmotionResponse parse(String jsonData) {
        return GsonUtils.parse(CheckEmotionResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        // Returns null, because all three parameters are sent in the body map instead.
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/upload/checkimage";
    }

    @Override
    protected int identifier() {
        return ApiCode.CHECK_EMOTION;
    }
}
