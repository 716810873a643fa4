/*
 * Fetches the sensitive word list by posting userid and tokenid, then parses the reply into a
 * SensitiveWordResponse. Apart from the URL, the response type and the ApiCode, it is built like
 * the detail request: both credentials go in the form body and the query string is null.
 */
package com.talmeno.api.network.me;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.me.SensitiveWordResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class SensitiveWordsApi extends HttpPost<SensitiveWordResponse>{
    private String userid;
    private String tokenid;

    public SensitiveWordsApi(String userid, String tokenid) {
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
    protected SensitiveWordResponse parse(String data) {
        // The whole raw reply text goes to GsonUtils, and the class argument fixes the result
        // type.
        return GsonUtils.parse(SensitiveWordResponse.class, data);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat-backend.example/api/msg/getsensitivewords";
    }

    @Override
    protected int identifier() {
        return ApiCode.SENSITIVE_WORDS;
    }
}
