/*
 * Posts the caller's userid and tokenid together with a groupid and a new groupname to the
 * updategroupname endpoint, and parses the JSON reply into UpdateGroupNameResponse.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.UpdateGroupNameResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class UpdateGroupNameApi extends HttpPost<UpdateGroupNameResponse> {

    private String userid;
    private String tokenid;
    private String groupid;
    private String groupname;

    /**
     * The constructor stores groupname without trimming it or checking its length, so the value
     * goes to the body exactly as the caller passed it.
     */
    public UpdateGroupNameApi(String userid, String tokenid, String groupid, String groupname){
        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
        this.groupname = groupname;
    }



    @Override
    public Map<String, String> getBody() {
        // groupname is sent under the key "groupname", and the other three keys match those used
        // by the other group requests in this package.
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("groupid",groupid)
                .append("groupname",groupname)
                .build();
    }

    @Override
    protected UpdateGroupNameResponse parse(String jsonData) {
        return GsonUtils.parse(UpdateGroupNameResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/group/updategroupname";
    }

    @Override
    protected int identifier() {
        return ApiCode.UPDATE_GROUP_NAME;
    }
}
