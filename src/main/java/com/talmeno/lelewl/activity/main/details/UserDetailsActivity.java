/*
 * Hosts the user-details screen. It reads the "userId" extra and shows a "more" button that opens
 * the settings screen, but only when the local model already holds that user. It then places the
 * details fragment in the content frame and binds a new presenter to it.
 */
package com.talmeno.lelewl.activity.main.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.sdk.client.HTClient;

public class UserDetailsActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		setTitle(R.string.Detailed_information);
		setTitleCenter();
		final String userId = getIntent().getStringExtra("userId");
		// All three checks must pass. A null userId, a missing model, or a user absent from local
		// storage leaves the right button hidden.
		if (userId != null && HTClient.getInstance().getHtModel() != null
				&& HTClient.getInstance().getHtModel().getUserInfoInLocal(userId) != null) {
			// 显示右侧“...”按钮
			showRightView(R.drawable.icon_more, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserDetailsActivity.this.startActivity(new Intent(
							UserDetailsActivity.this,
							UserSettingActivity.class).putExtra("userId", userId));
				}
			});
		}
		FragmentManager fm=getSupportFragmentManager();
        UserDetailesFragment fragment=(UserDetailesFragment) fm.findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none exists; this avoids stacking a duplicate in the frame.
        if (fragment == null) {
             // Create the fragment
             fragment = new UserDetailesFragment();
     		FragmentTransaction transaction = fm.beginTransaction();
     		transaction.add(R.id.contentFrame, fragment);
     		transaction.commit();
        }
        // The presenter's constructor hands itself to the fragment through setPresenter, so
        // nothing here needs to keep the reference.
        new UserDetailsPrester(fragment);//创建prester
        
	}
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
}
