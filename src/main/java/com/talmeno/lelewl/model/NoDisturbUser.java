/*
 * Records one entry of the block_user table through LiteOrm, keyed by an id the caller supplies,
 * with an int flag and a long time value stored beside it.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table(NoDisturbUser.TABLE_NAME)
public class NoDisturbUser {
    public final static String TABLE_NAME = "block_user";

    public static final String COLUMN_NAME_USER_ID = "userid";
    public static final String COLUMN_NAME_IS_GROUP = "isGroup";
    public static final String COLUMN_NAME_ADD_TIME = "addTime";

    /**
     * This is the only constructor and it takes all three values, so each instance is built
     * complete; the class has no no-argument form.
     */
    public NoDisturbUser(String userid, int isGroup, long addTime) {
        super();
        this.userid = userid;
        this.isGroup = isGroup;
        this.addTime = addTime;
    }

    /**
     * userid alone is the key, so the same id cannot have two rows even when their isGroup values
     * differ.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(COLUMN_NAME_USER_ID)
    private String userid;

    @Column(COLUMN_NAME_IS_GROUP)
    private int isGroup;

    @Column(COLUMN_NAME_ADD_TIME)
    private long addTime;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
