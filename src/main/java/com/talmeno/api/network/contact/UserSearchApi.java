/*
 * Posts the caller's userid and tokenid with a search string to the searchfriend endpoint, then
 * parses the JSON reply into UserSearchResponse.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.UserSearchResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

public class UserSearchApi extends HttpPost<UserSearchResponse> {

    private String userid;
    private String tokenid;
    /**
     * The search text is held in camel case here but sent under the lower-case key "friendstr".
     */
    private String friendStr;

    public UserSearchApi(String userid,String tokenid,String friendStr){
        this.userid = userid;
        this.tokenid = tokenid;
        this.friendStr = friendStr;
    }


    @Override
    public Map<String, String> getBody() {
        return ParamBuilder.newInstance()
                .append("userid",userid)
                .append("tokenid",tokenid)
                .append("friendstr",friendStr)
                .build();
    }

    @Override
    protected UserSearchResponse parse(String jsonData) {
        return GsonUtils.parse(UserSearchResponse.class,jsonData);
    }

    @Override
    public String getQueryString() {
        // Returns null because the search text travels in the body map, not in a query string.
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chatservice.example/api/search/searchfriend";
    }

    @Override
    protected int identifier() {
        return ApiCode.USER_SEARCH;
    }
}
