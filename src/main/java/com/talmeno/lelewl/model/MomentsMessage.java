/*
 * Records a like or comment on a moment for the notification list, stored by LiteOrm with a
 * database-assigned key.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 好友圈通知（点赞/评论）。id 由数据库自增，status 存 Status 的序号，type 存 Type 的序号，moments_id 为动态 id。
 * LiteOrm 表 "moments_message"。
 */
@Table("moments_message")
public class MomentsMessage {

    /**
     * Stored by position, so UNREAD is 0 and READ is 1; a new object's status field is 0, which
     * reads as unread.
     */
    public enum Status {
        UNREAD, READ
    }

    /**
     * GOOD is 0 and COMMENT is 1 in the type column; reordering these would change the meaning of
     * saved rows.
     */
    public enum Type {
        GOOD, COMMENT
    }

    /**
     * With AUTO_INCREMENT the caller leaves id at 0 and the database assigns it on insert.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("id")
    private int id;

    @Column("userid")
    private String userId;

    @Column("moments_id")
    private String mid;

    @Column("type")
    private int type;

    @Column("status")
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
