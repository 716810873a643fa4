/*
 * Posts the caller's id, token and a member id string as a form and decodes the reply into a
 * CreateGroupReponse. The fields have names that differ from the keys sent, so getBody is where
 * that mapping lives.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.CreateGroupReponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class CreateGroupApi extends HttpPost<CreateGroupReponse> {


    private String userid;
    private String token;
    private String memberids;

    public CreateGroupApi(String userid,String token,String memberids){
        this.userid = userid;
        this.token = token;
        this.memberids = memberids;
    }

    @Override
    public Map<String, String> getBody() {
        // token is sent as tokenid and memberids as memberstr; renaming a key here changes the
        // field the form sends.
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",token)
                .append("memberstr",memberids)
                .build();
    }

    @Override
    protected CreateGroupReponse parse(String rspString) {
        return GsonUtils.parse(CreateGroupReponse.class,rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/group/creategroup";
    }

    @Override
    protected int identifier() {
        return ApiCode.CREATE_GROUP;
    }
}
