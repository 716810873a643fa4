/*
 * Posts userid, tokenid and groupid as a form and decodes the reply into a DeleteGroupReponse. The
 * constructor's userId and tokenId land in fields named userid and token, and getBody maps token
 * back to the tokenid key.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.DeleteGroupReponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class DeleteGroupApi extends HttpPost<DeleteGroupReponse> {

    private String userid;
    private String token;
    private String groupid;

    /**
     * Each value is stored untouched, with no null or empty check, so whatever is passed goes
     * straight to ParamBuilder.append.
     */
    public DeleteGroupApi(String userId, String tokenId, String groupid){
        this.userid = userId;
        this.token = tokenId;
        this.groupid = groupid;
    }
    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",token)
                .append("groupid",groupid)
                .build();
    }

    @Override
    protected DeleteGroupReponse parse(String rspString) {
        return GsonUtils.parse(DeleteGroupReponse.class,rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/quitgroup";
    }

    @Override
    protected int identifier() {
        return ApiCode.DELETE_GROUP;
    }
}
