/*
 * Declares what a user-details presenter offers the view: refreshing a user, identity and
 * friendship checks, changing a friend's remark, and releasing the view.
 */
package com.talmeno.lelewl.activity.main.details;

import com.talmeno.lelewl.activity.BasePresenter;

public interface UserDetailsBasePrester extends BasePresenter {
	// 刷新页面
	public void refreshInfo(String userId, boolean bFull);

	// 判断是不是自己
	public boolean isMe(String userId);
	
	// 判断是不是好友
	public boolean isFriend(String userId);
	
	// 更改备注
	public void changeComment(String userId, String comment);

	// 释放视图引用
	public void onDestory();
}
