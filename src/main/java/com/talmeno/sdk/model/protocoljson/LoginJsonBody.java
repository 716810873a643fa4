/*
 * Login frame that Gson serializes under "Head" and "Content". The content carries only UserId,
 * and the head gets DevType 1, a fresh message id and the current time.
 */
package com.talmeno.sdk.model.protocoljson;

import com.google.gson.annotations.SerializedName;

public class LoginJsonBody {

    @SerializedName("Head")
    BodyHead bodyHead;

    @SerializedName("Content")
    BodyContent bodyContent;

    public LoginJsonBody(int sessionId, int userId) {

        bodyHead = new BodyHead(sessionId);
        bodyContent = new BodyContent(userId);
    }

    private class BodyContent {
        int UserId;

        public BodyContent(int userId) {
            UserId = userId;
        }
    }

}
