/*
 * Holds a reply that lists friend ids. It extends NodeResponse and adds only ResponseData, whose
 * list binds through its Gson annotation. Renaming the Java field therefore leaves the binding
 * intact, while editing the annotation value does not.
 */
package com.talmeno.api.response.contact;

import com.google.gson.annotations.SerializedName;
import com.talmeno.api.response.NodeResponse;

import java.util.List;

public class FriendIdsResponse extends NodeResponse {

    private ResponseDataBean ResponseData;

    public ResponseDataBean getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseDataBean ResponseData) {
        this.ResponseData = ResponseData;
    }

    public static class ResponseDataBean {
        // Read from the "DataList" key of the JSON response
        @SerializedName("DataList")
        private List<String> FriendIds;

        /**
         * Ids arrive as Strings here, while FriendId in the other contact entries is an int, so
         * matching them needs a parse.
         */
        public List<String> getFriendIds() {
            return FriendIds;
        }

        public void setFriendIds(List<String> friendIds) {
            FriendIds = friendIds;
        }
    }
}
