/*
 * Writes messages through the HTDatabaseManager singleton and keeps the owning conversation's
 * summary in step. saveMessage stores the message, then finds or creates the conversation keyed by
 * chatWith and updates its type, last message id, time and unread count before saving it. The
 * other methods re-save an existing message, mark one as sent, or delete messages with or without
 * their conversation.
 */
package com.talmeno.sdk.manager;

import android.content.Context;

import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.model.HTMessage;

/**
 * 聊天消息的存储：保存消息并更新所属会话（最后一条消息、时间、未读数）
 */
public class MessageManager {
    private Context appContext;

    public MessageManager(Context context) {
        appContext = context;
    }

    public void Close() {
    }

    /**
     * 保存消息；unread 为 true 时会话未读数加一
     */
    public void saveMessage(HTMessage htMessage, boolean unread) {
        HTDatabaseManager db = HTDatabaseManager.getInstance();
        db.saveHTMessage(htMessage);
        String chatWith = htMessage.getChatWith();
        // The conversation is keyed by the message's chatWith, so one conversation covers every
        // message with that user or group.
        HTConversation conversation = db.getConversationList().get(chatWith);
        if (conversation == null) {
            // A first message creates the conversation with only its userId set before the updates
            // below.
            conversation = new HTConversation();
            conversation.setUserId(chatWith);
        }
        // Overwritten from every saved message, so the conversation takes the latest message's
        // type, id and time.
        conversation.setChatType(htMessage.getChatType());
        conversation.setLastMsgId(htMessage.getMsgId());
        conversation.setTime(htMessage.getMsgTime());
        if (unread) {
            // Increases by one per unread save, e.g. 2 becomes 3; the count is never lowered here.
            conversation.setUnReadCount(conversation.getUnReadCount() + 1);
        }
        // Saved whether the conversation was found or just created.
        db.saveConversation(conversation);
    }

    /**
     * 更新已存的消息（如撤回后替换为通知），按 msgId 覆盖
     */
    public void updateMessageInDB(HTMessage htMessage) {
        HTDatabaseManager.getInstance().saveHTMessage(htMessage);
    }

    /**
     * 发送成功后更新状态
     */
    public void updateSuccess(HTMessage htMessage) {
        // Status is stored as the enum's ordinal.
        htMessage.setStatus(HTMessage.Status.SUCCESS.ordinal());
        HTDatabaseManager.getInstance().saveHTMessage(htMessage);
    }

    /**
     * 删除与某人（或某群）的全部消息；deleteConversation 为 true 时连同会话
     */
    public void deleteUserMessage(String chatWith, int chatType, boolean deleteConversation) {
        // Messages are removed before the conversation when both go.
        HTDatabaseManager.getInstance().deleteUserHTMessage(chatWith, chatType);
        if (deleteConversation) {
            HTDatabaseManager.getInstance().deleteConversation(chatWith);
        }
    }

    public void clearAllMessages() {
        // Clears every stored message and then every conversation.
        HTDatabaseManager.getInstance().clearHTMessages();
        HTDatabaseManager.getInstance().clearConversations();
    }
}
