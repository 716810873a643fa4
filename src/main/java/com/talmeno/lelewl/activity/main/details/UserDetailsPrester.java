/*
 * Connects the details view to the contact SDK. refreshInfo fetches a user from the server and
 * passes it to the view, and changeComment sends the new remark through an HTTP task. isMe and
 * isFriend answer from the logged-in user and the cached contact map. The view reference is the
 * shared state: onDestory nulls it, and the asynchronous callbacks that use it check for null
 * first, so results arriving after teardown are dropped.
 */
package com.talmeno.lelewl.activity.main.details;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.contact.SetFriendCommentApi;
import com.talmeno.api.response.contact.SetFriendCommmentResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.utils.TaskExecuter;

import java.util.List;

public class UserDetailsPrester implements UserDetailsBasePrester{
	private UserDetailsView detailsView;
	public UserDetailsPrester(final UserDetailsView detailsView) { 
		this.detailsView=detailsView;
		detailsView.setPresenter(this);
	}
	@Override
	public void start() {
	}

	@Override
	public void onDestory() {
		this.detailsView = null;
	}
	
	/**
	 * 刷新页面
	 */
	@Override
	public void refreshInfo(String userId, boolean bFull) {
		// With bFull false a progress dialog is shown first; both success and error hide it again,
		// so a full refresh runs without one.
		if(!bFull){
			detailsView.showDialog();
		}
		HTClient.getInstance().getContactManager()
				.getUserInfoFromServer(userId, new ContactsManager.UserInfoCallBack() {

					@Override
					public void onSuccess(User user) {
						if (detailsView == null) {
							return;
						}
						detailsView.hintDialog();
						detailsView.showUi(user);
					}

					@Override
					public void onSuccess(List<User> users) {
					}

					@Override
					public void onError() {
						if (detailsView == null) {
							return;
						}
						detailsView.hintDialog();
					}

				});
	}
	
	// 判断是不是自己
	@Override
	public boolean isMe(String userId) {
		// Compares the logged-in user's id with the argument, so a null userId gives false.
		return HTApp.getInstance().getUserInfo().getUserId().equals(userId); 
	}
	
	@Override
	public boolean isFriend(String userId) {
		return ContactsManager.getInstance().getContactMap().containsKey(userId);
	}
	
	// 修改该好友的备注信息
	@Override
	public void changeComment(String userId, final String comment) {
		SetFriendCommentApi api=new SetFriendCommentApi(HTApp.getInstance().getUserInfo().getUserId(), 
				HTApp.getInstance().getUserInfo().getTokenid(), 
				userId, comment);
		TaskExecuter.execute(api, new HttpAbstractTask.OnResponseCallback() {
			@Override
			public void onResponse(int responseType, Object response) {
				SetFriendCommmentResponse res=(SetFriendCommmentResponse)response;
				if(res.getResponseCode() == HTAction.HTTP_CODE_SUCCESS){
					//修改成功
					if (detailsView != null) {
						detailsView.ChangeCommentSuccess(comment);
					}
				}else{
					// Any non-success code only shows a short toast, and the view is not told.
					T.showShort("设置失败");
				}
			}
		});
	}
}
