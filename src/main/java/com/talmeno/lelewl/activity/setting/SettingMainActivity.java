/*
 * Shows the settings menu and wires each row to a screen or action. The content rows open
 * SettingContentActivity with a "type" string extra, the password row opens PasswordResetActivity
 * and the help row opens FeedBackActivity. The exit row shows a dialog that leads to either logout
 * or closeApp. onCreate must keep its order: initVar sets context and initView finds the rows
 * before initListener uses both.
 */
package com.talmeno.lelewl.activity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.activity.main.feedback.FeedBackActivity;
import com.talmeno.lelewl.activity.main.password.PasswordResetActivity;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.CustomDialog;
import com.talmeno.sdk.client.HTClient;
import com.lqr.optionitemview.OptionItemView;

public class SettingMainActivity extends BaseActivity{
	private OptionItemView mNewMsgNofity;
	private OptionItemView mDontDistorbSet;
	private OptionItemView mChatSet;
	private OptionItemView mPrivacySet;
	private OptionItemView mCommon;
	private OptionItemView mModifyPwd,mOivAbout,mOivHelpFeedback,mOivExit;
	/**
	 * mExitView and mExitDialog are created together on the first exit tap and reused after that,
	 * so mExitView being null means neither exists yet.
	 */
	private View mExitView;
	private CustomDialog mExitDialog;
	/**
	 * Set to this activity in initVar; the row listeners launch screens through it, so it must be
	 * assigned before any click can arrive.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initVar();
		initView();
		// initListener dereferences every row found in initView, so calling it earlier would throw
		// a NullPointerException.
		initListener();
		loadData();
	}

	private void initVar() {
		context = this;
	}

	private void initView() {
		mNewMsgNofity= (OptionItemView)this.findViewById(R.id.oivNewMsgNotifySet);
		mDontDistorbSet= (OptionItemView)this.findViewById(R.id.oivDontDistorbSet);
		// The do-not-disturb and chat rows are hidden, yet initListener still attaches their click
		// handlers; those handlers only become reachable if the rows are made visible again.
		mDontDistorbSet.setVisibility(View.GONE);
		mChatSet= (OptionItemView)this.findViewById(R.id.oivChatSet);
		mChatSet.setVisibility(View.GONE);
		mPrivacySet= (OptionItemView)this.findViewById(R.id.oivPrivacySet);
		mCommon= (OptionItemView)this.findViewById(R.id.oivCommon);
		mModifyPwd=(OptionItemView)this.findViewById(R.id.oivModifyPwd);
		mOivAbout=(OptionItemView)this.findViewById(R.id.oivAbout);
		mOivHelpFeedback=(OptionItemView)this.findViewById(R.id.oivHelpFeedback);
		mOivExit=(OptionItemView)this.findViewById(R.id.oivExit);
	}

	public void initListener() {
		mNewMsgNofity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each content row launches the same activity, and only the "type" string
				// ("new_msg", "disturb", "chat", "private", "common", "about") tells the launches
				// apart.
				context.startActivity(new Intent(context, SettingContentActivity.class).putExtra("type","new_msg"));
			}
		});

		mDontDistorbSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingContentActivity.class).putExtra("type","disturb"));
			}
		});
		mChatSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingContentActivity.class).putExtra("type","chat"));
			}
		});
		mPrivacySet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingContentActivity.class).putExtra("type","private"));
			}
		});
		mCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingContentActivity.class).putExtra("type","common"));
			}
		});
		mModifyPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean extra isReset is passed as true; this is the only row that sends a
				// flag instead of a "type" string.
				startActivity(new Intent(SettingMainActivity.this, PasswordResetActivity.class).putExtra("isReset",true));
			}
		});
		mOivAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingContentActivity.class).putExtra("type","about"));
			}
		});
		mOivHelpFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, FeedBackActivity.class));
			}
		});
		mOivExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built only on the first tap, so its two inner listeners are
				// attached exactly once and later taps just show the same dialog again.
				if(mExitView == null){
					mExitView = View.inflate(SettingMainActivity.this, R.layout.dialog_exit, null);
					mExitDialog = new CustomDialog(SettingMainActivity.this,mExitView, R.style.MyDialog);
					mExitView.findViewById(R.id.tvExitAccount).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before logout starts, so it is not left on
							// screen behind the progress dialog.
							mExitDialog.dismiss();
							logout();

						}
					});
					mExitView.findViewById(R.id.tvExitApp).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mExitDialog.dismiss();
							closeApp();
						}
					});
				}
				mExitDialog.show();
			}
		});
	}
	/**
	 * Logs the user out through the SDK login manager with argument 0 and shows a progress dialog
	 * until the callback arrives. Success opens LoginActivity and then ends this screen and
	 * HTApp's activities. Error keeps the user here and shows a toast.
	 */
	void logout() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Are_logged_out));
		// Touching outside the dialog does not close it, so the dialog stays up until a callback
		// dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// The first argument is 0 here and 1 in closeApp; this number is the only difference
		// between the two logout requests.
		HTClient.getInstance().getHTLoginManager().logout(0, new HTClient.HTCallBack() {
			@Override
			public void onSuccess() {
				pd.dismiss();
				// LoginActivity is started before finish() and HTApp.finishActivities() run.
				startActivity(new Intent(SettingMainActivity.this, LoginActivity.class));
				finish();
				HTApp.getInstance().finishActivities();
			}
			
			@Override
			public void onError(String msg) {
				// The progress dialog is dismissed on both the success and the error path, so it
				// never outlives the request.
				pd.dismiss();
				T.showShort(R.string.logout_failed);
			}
			
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onTransObj(Object obj) {

			}
		});
	}

	/**
	 * Sends logout with argument 1, then ends the process the same way whether the SDK reports
	 * success or error, so the app always exits once a callback arrives.
	 */
	private void closeApp() {
		HTClient.getInstance().getHTLoginManager().logout(1, new HTClient.HTCallBack() {
			@Override
			public void onSuccess() {
				HTApp.getInstance().finishActivities();
				// The process is killed right after HTApp.finishActivities(), and System.exit(0)
				// follows as a second way to terminate.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			@Override
			public void onError(String msg) {
				HTApp.getInstance().finishActivities();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onTransObj(Object obj) {

			}
		});
	}

	private void loadData() {
		
	}

}
