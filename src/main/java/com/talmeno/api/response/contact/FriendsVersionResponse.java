/*
 * Holds a reply that pairs friend ids with version numbers. A status code and message wrap a
 * ResponseDataBean whose DataList holds FriendVersionModel entries of two ints each. Because
 * Version is also an int in FriendDetailInfo, the two can be compared directly for the same
 * FriendId.
 */
package com.talmeno.api.response.contact;

import java.util.List;

public class FriendsVersionResponse {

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
        private List<FriendVersionModel> DataList;

        public List<FriendVersionModel> getDataList() {
            return DataList;
        }

        public void setDataList(List<FriendVersionModel> DataList) {
            this.DataList = DataList;
        }

        public static class FriendVersionModel {
            private int FriendId;
            /**
             * Both fields are primitive ints and read 0 when the entry never set them, so a
             * version of 0 cannot be told apart from a missing one.
             */
            private int Version;

            public int getFriendId() {
                return FriendId;
            }

            public void setFriendId(int friendId) {
                FriendId = friendId;
            }

            public int getVersion() {
                return Version;
            }

            public void setVersion(int version) {
                Version = version;
            }
        }
    }
}
