/*
 * Describes one group record as a LiteOrm entity: the @Table and @Column annotations map each
 * field to a column of the groups table, and the public name constants let query code refer to the
 * same table and column names that the mapping uses. Values move only through plain fields,
 * getters and setters, with no checks or derived state, so whatever the caller sets is what gets
 * stored. The key is supplied by the caller rather than generated, so groupId must be set before
 * an instance is saved.
 */
package com.talmeno.lelewl.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table(HTGroup.TABLE_NAME)
public class HTGroup {
	/**
	 * These are kept as constants that the annotations also use, so renaming a column in one place
	 * changes both the mapping and any query that names it.
	 */
	public final static String TABLE_NAME = "groups";
	public final static String COLUMN_GROUPID = "groupid";
    public static final String COLUMN_GROUPNAME = "groupname";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_IMG_URL = "imgurl";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_MAX_USER_COUNT = "max_user_count";
    public static final String COLUMN_MEMBER_COUNT = "member_count";
    public static final String COLUMN_IM_IN = "im_in";
    public static final String COLUMN_GROUPNOTICE = "groupNotice";
    public static final String COLUMN_IS_PUBLIC = "isPublic";
    public static final String COLUMN_APPROVAL = "approval";
    public static final String COLUMN_NO_DISTURB = "no_disturb";
    public static final String COLUMN_IMG_IDENTITY = "img_identity";
    public static final String COLUMN_VERSION = "version";

    /**
     * BY_MYSELF tells LiteOrm not to generate the key, so the caller must fill in groupId. It is
     * the only key column, so two instances with the same groupId address the same row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(COLUMN_GROUPID)
    private String groupId;

    @Column(COLUMN_GROUPNAME)
    private String groupName;
    
    @Column(COLUMN_DESCRIPTION)
    private String groupDesc;
    
    @Column(COLUMN_OWNER)
    private String owner;
    
    @Column(COLUMN_IMG_URL)
    private String imgUrl;
    
    /**
     * This is stored as a long column. The class never sets it itself, so its value and unit are
     * whatever the caller supplies.
     */
    @Column(COLUMN_CREATE_TIME)
    private long createTime;
    
    @Column(COLUMN_MAX_USER_COUNT)
    private int maxUserCount;
    
    @Column(COLUMN_MEMBER_COUNT)
    private int memberCount;
    
    @Column(COLUMN_IM_IN)
    @Default("0")
    public int imIn;
    
    @Column(COLUMN_GROUPNOTICE)
    public String groupNotice;
    
    /**
     * Like the other int columns below, this holds whatever number the setter receives, because no
     * range is checked here.
     */
    @Column(COLUMN_IS_PUBLIC)
    public int isPublic;
    
    @Column(COLUMN_APPROVAL)
    public int approval;
    
    @Column(COLUMN_NO_DISTURB)
    public int no_disturb;
    
    @Column(COLUMN_IMG_IDENTITY)
    public String imgIdentity;
    
    @Column(COLUMN_VERSION)
    public int version;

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

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getMaxUserCount() {
		return maxUserCount;
	}

	public void setMaxUserCount(int maxUserCount) {
		this.maxUserCount = maxUserCount;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getImIn() {
		return imIn;
	}

	public void setImIn(int imIn) {
		this.imIn = imIn;
	}

	public String getGroupNotice() {
		return groupNotice;
	}

	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getApproval() {
		return approval;
	}

	public void setApproval(int approval) {
		this.approval = approval;
	}

	public int getNo_disturb() {
		return no_disturb;
	}

	public void setNo_disturb(int no_disturb) {
		this.no_disturb = no_disturb;
	}

	public String getImgIdentity() {
		return imgIdentity;
	}

	public void setImgIdentity(String imgIdentity) {
		this.imgIdentity = imgIdentity;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
