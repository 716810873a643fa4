/*
 * Outgoing text chat frame that Gson serializes as
 * {"Head":…,"Content":{"SenderId","ReceiverId","Msg"}}. The head is built from the caller's
 * session id, message id and timestamp.
 */
package com.talmeno.sdk.model.protocoljson;

import com.google.gson.annotations.SerializedName;

public class ChatTextJsonBody {
    @SerializedName("Head")
    BodyHead bodyHead;

    @SerializedName("Content")
    BodyContent bodyContent;

    public ChatTextJsonBody(int sessionId, String msgId, long timeStamp, int userId, int acceptUserId ,String msg) {
        bodyHead = new BodyHead(sessionId, msgId, timeStamp);
        // userId becomes SenderId and acceptUserId becomes ReceiverId in the content.
        bodyContent = new BodyContent(userId, acceptUserId, msg);
    }

    private class BodyContent {
        int SenderId;// 发送者ID
        int ReceiverId;// 接收者ID
        String Msg;// 消息

        public BodyContent(int senderId, int receiverId, String msg) {
            SenderId = senderId;
            ReceiverId = receiverId;
            Msg = msg;
        }
    }
}
