/*
 * Holds one row of the conversation list persisted by LiteOrm, keyed by the other party's id, so
 * each user or group has at most one row.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 会话列表的一行：对方（用户或群）id、最后一条消息、未读数、置顶时间。LiteOrm 表 "conversation"，主键 userId。
 */
@Table("conversation")
public class HTConversation {

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("userId")
    private String userId;

    @Column("lastMsgId")
    private String lastMsgId;

    /**
     * Unread count for this conversation, 0 on a new object.
     */
    @Column("unReadCount")
    private int unReadCount;

    /**
     * Chat type is kept as a plain int column; the codes are not defined in this class.
     */
    @Column("chatType")
    private int chatType;

    /**
     * Both timestamps are longs that stay 0 until set.
     */
    @Column("time")
    private long time;

    @Column("topTimestamp")
    private long topTimestamp;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTopTimestamp() {
        return topTimestamp;
    }

    public void setTopTimestamp(long topTimestamp) {
        this.topTimestamp = topTimestamp;
    }
}
