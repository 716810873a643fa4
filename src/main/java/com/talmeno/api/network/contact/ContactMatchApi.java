/*
 * Sends a single friendstr string along with userid and tokenid and decodes the JSON reply into a
 * ContactMatchResponse. The caller builds whatever list format friendstr carries; this class only
 * forwards it.
 */
package com.talmeno.api.network.contact;

import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.contact.ContactMatchResponse;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 通讯录好友匹配接口
 */

public class ContactMatchApi extends HttpPost<ContactMatchResponse> {

    private String userid;
    private String tokenid;
    /**
     * One string, not a list, so several entries must already be joined into it before
     * construction.
     */
    private String friendstr;

    public ContactMatchApi(String userid, String tokenid, String friendstr) {
        this.userid = userid;
        this.tokenid = tokenid;
        this.friendstr = friendstr;
    }

    @Override
    public Map<String, String> getBody() {
        // Field name and form key match here, unlike CreateGroupApi, where memberids goes out as
        // memberstr.
        return ParamBuilder.newInstance()
                .append("userid", userid)
                .append("tokenid", tokenid)
                .append("friendstr", friendstr)
                .build();
    }

    @Override
    protected ContactMatchResponse parse(String rspString) {
        return GsonUtils.parse(ContactMatchResponse.class, rspString);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat.example/api/search/retrieve";
    }

    @Override
    protected int identifier() {
        return ApiCode.CONTACT_MATCH;
    }
}
