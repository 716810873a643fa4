/*
 * Shows a grid of users taken from one of two moment-circle lists in the local database; the TYPE
 * int extra picks the list, with 1 as the default. The title carries the list size, and tapping a
 * cell opens UserDetailsActivity for that user. The data is reloaded from the database on every
 * resume.
 */
package com.talmeno.lelewl.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;

import java.util.ArrayList;

public class SettingMomentActivity extends BaseActivity {

	/**
	 * Key of the int extra; if the extra is missing, type falls back to 1.
	 */
	public static final String TYPE = "TYPE";
	private GridView gridview;
	private SettingMomentAdapter mAdapter;
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment);

		// Only the value 1 picks getMomentMyCircleAvailableList; any other value picks
		// getMomentHimCircleAvailable.
		type = getIntent().getIntExtra(TYPE, 1);

		initTitle();
		initView();
		// onResume always follows onCreate, so setData runs twice when the screen first opens.
		setData();
		setListener();
	}

	private void setListener() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked grid position is mapped back to its User through the adapter, and
				// the user's id is sent as the "userId" extra.
				User user = mAdapter.getItem(position);
				startActivity(new Intent(SettingMomentActivity.this, UserDetailsActivity.class)
				.putExtra("userId", user.getUserId()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setData();
	}

	private void initTitle() {
		setTitleCenter();
		if (type == 1) {
			// This title has no count; setData replaces it straight away with the same text plus
			// the list size.
			setTitle("不让他（她）看我的文化圈");
		} else {
			setTitle("不看他（她）的文化圈");
		}
	}

	private void setData() {

		ArrayList userList = null;
		if (type == 1) {
			userList = HTDatabaseManager.getInstance().getMomentMyCircleAvailableList();
		} else {
			userList = HTDatabaseManager.getInstance().getMomentHimCircleAvailable();
		}

		if (type == 1) {
			// The count is the list size in parentheses, so three users give a title ending in
			// "(3)".
			setTitle("不让他（她）看我的文化圈(" + userList.size() + ")");
		} else {
			setTitle("不看他（她）的文化圈(" + userList.size() + ")");
		}

		// A new adapter is created on each call, so every resume rebuilds the grid from the
		// current database contents.
		mAdapter = new SettingMomentAdapter(this);
		gridview.setAdapter(mAdapter);
		mAdapter.setData(userList);
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
	}
}
