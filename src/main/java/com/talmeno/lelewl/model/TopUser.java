/*
 * Maps one row of the top_user table through LiteOrm: a caller-chosen userid as the key, an int
 * flag and a long time. The class declares no constructor of its own, so all three values are set
 * through plain setters.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table(TopUser.TABLE_NAME)
public class TopUser {
    public final static String TABLE_NAME = "top_user";

    public static final String COLUMN_NAME_USER_ID = "userid";
    public static final String COLUMN_NAME_IS_GROUP = "isGroup";
    public static final String COLUMN_NAME_TOP_TIME = "topTime";

    /**
     * Because the caller assigns the key and it is userid alone, a userid must be set before
     * saving, and each userid has at most one row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(COLUMN_NAME_USER_ID)
    private String userid;

    @Column(COLUMN_NAME_IS_GROUP)
    private int isGroup;

    @Column(COLUMN_NAME_TOP_TIME)
    private long topTime;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }
}
