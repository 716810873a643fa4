/*
 * Reuses ContactMatchResponse's data shape, so search hits are read through the same DataList
 * entries as a contact match, such as getFriendId.
 */
package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

/**
 * 搜索用户的应答：ResponseData.DataList 为找到的用户，记录形如通讯录匹配的 ContactServerInfo
 */
public class UserSearchResponse extends NodeResponse {
    private ContactMatchResponse.ResponseDataBean ResponseData;

    public ContactMatchResponse.ResponseDataBean getResponseData() {
        return ResponseData;
    }
}
