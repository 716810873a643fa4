/*
 * Persists one friend or group invitation or application in the LiteOrm table "invite_message",
 * with a plain getter and setter per column. Status is stored as an int position in
 * InviteMesageStatus, so it only has meaning when read back in that enum's order.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 好友/群的邀请与申请通知。from 存在 username 列，单聊的 groupid 为 "0"；status 存 InviteMesageStatus 的序号；
 * unreadMsgCount 是全部邀请共用的未读数（见 HTDatabaseManager.setUnreadInviteCount）。LiteOrm 表 "invite_message"，主键 id。
 */
@Table("invite_message")
public class InviteMessage {

    /**
     * Saved rows hold positions, not names: status 3 means BEAPPLYED today, and inserting or
     * reordering constants would change what stored numbers mean.
     */
    public enum InviteMesageStatus {
        BEINVITEED, BEREFUSED, BEAGREED, BEAPPLYED, AGREED, GROUPINVITATION_ACCEPTED, GROUPINVITATION_DECLINED
    }

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("id")
    private String id;

    /**
     * The field from maps to the column "username", so any query on the sender must use that
     * column name.
     */
    @Column("username")
    private String from;

    @Column("groupid")
    private String groupId;

    @Column("groupname")
    private String groupName;

    @Column("groupinviter")
    private String groupInviter;

    @Column("reason")
    private String reason;

    @Column("time")
    private long time;

    @Column("status")
    private int status;

    /**
     * Stored as a string rather than a boolean; this class does not limit its values.
     */
    @Column("isInviteFromMe")
    private String isInviteFromMe;

    /**
     * Kept as a string and initialized to "0", so a new object reads as zero unread rather than
     * null.
     */
    @Column("unreadMsgCount")
    private String unReadCount = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIsInviteFromMe() {
        return isInviteFromMe;
    }

    public void setIsInviteFromMe(String isInviteFromMe) {
        this.isInviteFromMe = isInviteFromMe;
    }

    public String getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(String unReadCount) {
        this.unReadCount = unReadCount;
    }
}
