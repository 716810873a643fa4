/*
 * Holds a reply with a status code, a message, and a ResponseDataBean whose only field is a
 * MemberId string. Nothing is checked or derived.
 */
package com.talmeno.api.response.contact;

public class GroupHandlerPeopleResponse {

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
         * MemberId is a single String, not a list, so one reply carries at most one id, and it
         * stays null if never set.
         */
        private String MemberId;

        public String getMemberId() {
            return MemberId;
        }

        public void setMemberId(String MemberId) {
            this.MemberId = MemberId;
        }
    }
}
