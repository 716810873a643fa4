/*
 * Sends a partial profile update. The caller puts only the fields to change into a JSONObject, and
 * getBody copies each listed key that has a value into the form under the server's own field name,
 * next to userid and tokenid. Keys the code does not list are ignored. The reply is read as a
 * NodeResponse, which carries only a code and a message.
 */
package com.talmeno.api.network.me;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.base.HttpPost;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.ParamBuilder;

import java.util.Map;

/**
 * 修改用户信息接口
 */

public class UserInfoUpdataApi extends HttpPost<NodeResponse> {
    private LocalUserInfo userInfo;
    private String userid;
    private String tokenid;
    /**
     * Must be non-null before getBody runs, because every step there calls getString on it.
     */
    private JSONObject jsonData;
    public UserInfoUpdataApi(String userid,String tokenid,JSONObject jsonData){
           this.userid = userid;
           this.tokenid = tokenid;
           this.jsonData = jsonData;
    }
    @Override
    public Map<String, String> getBody() {
        // Example: {"nick":"Ann","sex":"1"} yields userid, tokenid, NickName=Ann and Sex=1. Every
        // other field is left out, so the server only sees what changed.
        ParamBuilder paramBuilder = ParamBuilder.newInstance();
        paramBuilder.append("userid",userid);
        paramBuilder.append("tokenid",tokenid);
        // getString returns null for a missing key, and each null check below relies on that to
        // skip the field.
        String avatar = jsonData.getString("avatar");
        if(avatar!=null) {
            paramBuilder.append("FaceName",avatar);
        }
        // The phone value is sent as LoginName, not under a phone field.
        String phone = jsonData.getString("phone");
        if(phone!=null) {
            paramBuilder.append("LoginName",phone);
        }
        String nick = jsonData.getString("nick");
        if(nick!=null) {
            paramBuilder.append("NickName",nick);
        }
        String sex = jsonData.getString("sex");
        if(sex!=null) {
            paramBuilder.append("Sex",sex);
        }
        String country = jsonData.getString("country");
        if(country!=null) {
            paramBuilder.append("Country",country);
        }
        String province = jsonData.getString("province");
        if(province!=null) {
            paramBuilder.append("Province",province);
        }
        String city = jsonData.getString("city");
        if(city!=null) {
            paramBuilder.append("City",city);
        }
        String email = jsonData.getString("email");
        if(email!=null) {
            paramBuilder.append("Email",email);
        }
        String address = jsonData.getString("address");
        if(address!=null) {
            paramBuilder.append("Address",address);
        }
        // Client key names differ from server names here too: sign becomes Signature, and
        // circle_background becomes CircleBackground below.
        String sign = jsonData.getString("sign");
        if(sign!=null) {
            paramBuilder.append("Signature",sign);
        }
        String fxid = jsonData.getString("fxid");
        if(fxid!=null) {
            paramBuilder.append("Fxid",fxid);
        }
        String circleBackground = jsonData.getString("circle_background");
        if(circleBackground!=null) {
            paramBuilder.append("CircleBackground",circleBackground);
        }
        return paramBuilder.build();
    }

    @Override
    protected NodeResponse parse(String data) {
        return GsonUtils.parse(NodeResponse.class,data);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getUrl() {
        return "https://node.chat-backend.example/api/user/updatemydetail";
    }

    @Override
    protected int identifier() {
        return ApiCode.USERINFO_UPDATE;
    }
}
