/*
 * Reply to a group rename that exposes the resulting GroupName under ResponseData. Both the
 * wrapper and the name are null when the reply omits them.
 */
package com.talmeno.api.response.contact;

import com.talmeno.api.response.NodeResponse;

/**
 * 修改群名称的应答
 */
public class UpdateGroupNameResponse extends NodeResponse {
    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public static class ResponseDataBean {
        private String GroupName;

        public String getGroupName() {
            return GroupName;
        }
    }
}
