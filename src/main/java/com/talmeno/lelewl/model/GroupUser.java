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
public class GroupUser {

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("id")
    private String id;

    @Column("userid")
    private String userId;

    @Column("nick")
    private String nick;

    @Column("avatar")
    private String avatar;

    @Column("comment")
    private String comment;

    @Column("initialLetter")
    private String initialLetter;

    @Column("sign")
    private String sign;

    @Column("sex")
    private String sex;

    @Column("fxid")
    private String fxid;

    @Column("phone")
    private String phone;

    @Column("address")
    private String address;

    @Column("country")
    private String country;

    @Column("province")
    private String province;

    @Column("city")
    private String city;

    @Column("email")
    private String email;

    @Column("userlevel")
    private String userlevel;

    @Column("teamid")
    private String teamId;

    @Column("circleBackground")
    private String circleBackground;

    @Column("version")
    private int version;

    @Column("noDisturb")
    private int noDisturb;

    @Column("myCircleAvailable")
    private int myCircleAvailable;

    @Column("himCircleAvailable")
    private int himCircleAvailable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFxid() {
        return fxid;
    }

    public void setFxid(String fxid) {
        this.fxid = fxid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(String userlevel) {
        this.userlevel = userlevel;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getCircleBackground() {
        return circleBackground;
    }

    public void setCircleBackground(String circleBackground) {
        this.circleBackground = circleBackground;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public int getMyCircleAvailable() {
        return myCircleAvailable;
    }

    public void setMyCircleAvailable(int myCircleAvailable) {
        this.myCircleAvailable = myCircleAvailable;
    }

    public int getHimCircleAvailable() {
        return himCircleAvailable;
    }

    public void setHimCircleAvailable(int himCircleAvailable) {
        this.himCircleAvailable = himCircleAvailable;
    }
}
