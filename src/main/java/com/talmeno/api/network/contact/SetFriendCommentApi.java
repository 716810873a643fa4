/*
 * Posts userid, tokenid, friendid and comment as body fields to the setfriendcomment endpoint,
 * then parses the JSON reply into SetFriendCommmentResponse.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.SetFriendCommmentResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class SetFriendCommentApi extends HttpPost<SetFriendCommmentResponse> {

    private String userid;
    private String tokenid;
    private String friendid;
    private String comment;
    /**
     * Arguments are stored as given; the constructor does not check or alter them before getBody
     * hands them to ParamBuilder.
     */
    public SetFriendCommentApi(String userid,String tokenid,String friendid,String comment){
        this.userid = userid;
        this.tokenid = tokenid;
        this.friendid = friendid;
        this.comment = comment;
    }


    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("friendid",friendid)
                .append("comment",comment)
                .build();
    }

    @Override
    protected SetFriendCommmentResponse parse(String jsonData) {
        // GsonUtils.parse receives the class object, so the reply is bound to this request's own
        // response type rather than to the shared NodeResponse.
        return GsonUtils.parse(SetFriendCommmentResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/user/setfriendcomment";
    }

    @Override
    protected int identifier() {
        return ApiCode.SET_FRIEND_COMMENT;
    }
}
