/*
 * Posts userid, tokenid, groupid and comment to the group updatemycomment endpoint and parses the
 * JSON reply as the generic NodeResponse.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class SetGroupMyCommentApi extends HttpPost<NodeResponse> {

    private String userid;
    private String tokenid;
    private String groupid;
    private String comment;

    public SetGroupMyCommentApi(String userid,String tokenid,String groupid,String comment){
        this.userid = userid;
        this.tokenid = tokenid;
        this.groupid = groupid;
        this.comment = comment;
    }

    @Override
    public Map<String, String> getBody() {
        // Unlike SetFriendCommentApi, the target sent here is a groupid, not a friendid, while the
        // text itself goes under the same "comment" key.
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("groupid",groupid)
                .append("comment",comment)
                .build();
    }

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
        return "https://node.chatservice.example/api/group/updatemycomment";
    }

    @Override
    protected int identifier() {
        // Reports the integer identifier for this request, taken from ApiCode rather than written
        // out as a literal.
        return ApiCode.SET_GROUP_MY_COMMENT;
    }
}
