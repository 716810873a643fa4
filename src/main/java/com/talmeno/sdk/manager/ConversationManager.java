/*
 * Works on conversations held by the HTDatabaseManager singleton: it looks one up in its
 * conversation list by userId, saves a new top timestamp and mirrors it into HTModel's top-user
 * records, and deletes a conversation together with its messages. Close has an empty body.
 */
package com.talmeno.sdk.manager;

import android.content.Context;

import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;

/**
 * 会话列表：取会话、置顶、删除会话及其消息
 */
public class ConversationManager {
    private Context appContext;

    public ConversationManager(Context context) {
        appContext = context;
    }

    public void Close() {
    }

    public HTConversation getConversation(String userId) {
        return HTDatabaseManager.getInstance().getConversationList().get(userId);
    }

    /**
     * topTime 为 0 取消置顶，否则为置顶时间
     */
    public void setConversationTop(HTConversation conversation, long topTime) {
        // The timestamp is saved on the conversation before the top-user record is updated.
        conversation.setTopTimestamp(topTime);
        HTDatabaseManager.getInstance().saveConversation(conversation);
        // 设置界面按 HTModel 的置顶记录显示开关：记录随之保存或删除（chatType 的序号即 isGroup）
        if (topTime == 0) {
            // 0 removes the top-user record; any other value saves it.
            HTClient.getInstance().getHtModel().deleteTopUser(conversation.getUserId(), conversation.getChatType());
        } else {
            HTClient.getInstance().getHtModel().saveTopUser(conversation.getUserId(), conversation.getChatType());
        }
    }

    public void deleteConversationAndMessage(String userId, int chatType) {
        HTDatabaseManager.getInstance().deleteConversation(userId);
        // chatType limits the message delete to that user's messages of the given type.
        HTDatabaseManager.getInstance().deleteUserHTMessage(userId, chatType);
    }
}
