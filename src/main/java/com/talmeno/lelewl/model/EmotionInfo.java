/*
 * Maps one saved sticker to a row of the LiteOrm table "emotion", with a plain getter and setter
 * per column.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 收藏的表情：id 为文件的 md5，fileName 为 "md5.扩展名"，type 如 "fav"。LiteOrm 表 "emotion"，主键 id。
 */
@Table("emotion")
public class EmotionInfo {

    /**
     * BY_MYSELF means LiteOrm does not generate this key, so id must be set before saving; keyed
     * by the file's md5, one file maps to one row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("id")
    private String id;

    @Column("fileName")
    private String fileName;

    @Column("description")
    private String description;

    @Column("type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
