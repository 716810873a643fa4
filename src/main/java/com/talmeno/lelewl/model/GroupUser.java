/*
 * Stores a User as a member of one group, adding its own id field as the row key of the
 * "group_user" table.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 群成员：User 加所在群 teamid。LiteOrm 表 "group_user"，主键 id = teamid + "_" + userid，
 * 同一人在不同群各占一行，同群再存即覆盖。由 CommonUtils.UserToGroupUser 生成。
 */
@Table("group_user")
public class GroupUser extends User {

    /**
     * This key is set by UserToGroupUser before saving rather than generated.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
