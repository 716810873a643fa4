/*
 * Contract the details fragment fulfils for the presenter: render a fetched User, show or hide the
 * progress dialog, and apply a changed remark.
 */
package com.talmeno.lelewl.activity.main.details;

import com.talmeno.lelewl.activity.BaseView;
import com.talmeno.lelewl.model.User;

public interface UserDetailsView extends BaseView<UserDetailsPrester> {
	public User getUserInfo();

	public String getUserId();
	
	public void showUi(User user);
	
	public void onRefreshSuccess(String filename);

	public void onRefreshFailed(String msg);

	public void showDialog();

	public void hintDialog();
	
	public void ChangeCommentSuccess(String name);
}
