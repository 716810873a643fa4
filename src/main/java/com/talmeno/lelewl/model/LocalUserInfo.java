/*
 * Holds the signed-in user's own details on top of the fields inherited from User, adding login
 * and session values, profile extras and a store id, all through plain getters and setters with no
 * checks. The class carries no column annotations, so none of these added fields is mapped to a
 * table here.
 */
package com.talmeno.lelewl.model;

public class LocalUserInfo extends User{
	private String password;
    private String role;
    private String bigRegions;
    private String tokenid;
    private int sessionid;
    private String circle_background;
    private String score;
    private int isStu;
    private long loginShop;

	public LocalUserInfo(){}
	
	/**
	 * Passes the name to the User constructor. The fields added in this class stay null or 0 until
	 * their setters run.
	 */
	public LocalUserInfo(String username) {
		super(username);
	}
	
	/**
     * 头像
     * @return
     */
	public String getAvatar() {
		// This reads avatar, which is declared in User rather than here. User must keep that field
		// visible to this subclass, or this getter and its setter stop compiling.
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 密码
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 角色
	 * @return
	 */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * 所在地
	 * @return
	 */
	public String getBigRegions() {
		return bigRegions;
	}

	public void setBigRegions(String bigRegions) {
		this.bigRegions = bigRegions;
	}

	/**
	 * tokenid
	 * @return
	 */
	public String getTokenid() {
		return tokenid;
	}

	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}
	
	/**
	 * sessionid
	 * @return
	 */
	public int getSessionid() {
		return sessionid;
	}

	public void setSessionid(int sessionid) {
		this.sessionid = sessionid;
	}
	
	/**
	 * 朋友圈背景图
	 * @return
	 */
	public String getCircle_background() {
		return circle_background;
	}

	public void setCircle_background(String circle_background) {
		this.circle_background = circle_background;
	}
	
	/**
	 * 积分
	 * @return
	 */
	public String getScore(){
		return score;
	}
	public void setScore(String score){
		this.score = score;
	}
	
	public int getIsStu() {
		return isStu;
	}

	public void setIsStu(int isStu) {
		this.isStu = isStu;
	}
	
	/**
	 * 登录的门店
	 * @return
	 */
	public long getLoginShop() {
		return loginShop;
	}

	public void setLoginShop(long loginShop) {
		this.loginShop = loginShop;
	}
	
}
