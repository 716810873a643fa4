/*
 * Holds a group-creation reply: a status code, a message, and a ResponseDataBean whose only field
 * is the GroupId string. It has the same shape as DeleteGroupReponse, but the two are distinct
 * types and cannot be swapped.
 */
package com.talmeno.api.response.contact;

public class CreateGroupReponse {

    private int ResponseCode;
    private String ResponseMessage;
    private ResponseDataBean ResponseData;

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {

        /**
         * Stays null if the reply never sets it, so callers get no id rather than a default value.
         */
        private String GroupId;

        public String getGroupId() {
            return GroupId;
        }

        public void setGroupId(String GroupId) {
            this.GroupId = GroupId;
        }
    }
}
