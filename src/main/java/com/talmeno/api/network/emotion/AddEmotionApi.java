/*
 * Posts the caller's userid and tokenid with a picname and an md5 value to the addimage endpoint,
 * and reads back the generic NodeResponse.
 */
package com.talmeno.api.network.emotion;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class AddEmotionApi extends HttpPost<NodeResponse> {

    private String userid;
    private String tokenid;
    private String picname;
    private String md5;

    public AddEmotionApi(String userid,String tokenid,String picname,String md5){
        this.userid = userid;
        this.tokenid = tokenid;
        this.picname = picname;
        this.md5 = md5;
    }

    @Override
    public Map<String, String> getBody() {
        // Only these four string fields go in the body; this class attaches no image bytes of its
        // own.
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("picname",picname)
                .append("md5",md5)
                .build();
    }

    /**
     * The reply is bound to the shared NodeResponse rather than to an emotion-specific response
     * class.
     */
    @Override
    protected NodeResponse parse(String jsonData) {
        return GsonUtils.parse(NodeResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/upload/addimage";
    }

    @Override
    protected int identifier() {
        return ApiCode.ADD_EMOTION;
    }
}
