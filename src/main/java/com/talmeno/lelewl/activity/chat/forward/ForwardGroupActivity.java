/*
 * Lets the user pick groups from the list of all groups and forwards a cached message to each
 * group picked. initVar accepts the client model's cachedMsg only when its id matches the "msgId"
 * intent extra; otherwise the activity finishes. Row taps and the select-all button keep
 * checkGroupList in step with the adapter's check marks. The send button asks for confirmation,
 * then sends one copy per group. Each send callback posts to handler, which counts replies and,
 * once every checked group has answered, broadcasts a conversation refresh, shows a success or
 * failure toast and closes.
 */
package com.talmeno.lelewl.activity.chat.forward;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.utils.StringUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardGroupActivity extends BaseActivity implements  AdapterView.OnItemClickListener,View.OnClickListener{
	private Context mContext;
	private Button btn_rtc;
	private ListView list;
	private ForwardGroupAdapter adAdapter;
	/**
	 * grouplist is the list the adapter shows; refresh clears and refills this same instance so
	 * the adapter sees the change.
	 */
	protected List<HTGroup> grouplist = new ArrayList<HTGroup>();
	/**
	 * The size of this selection is the number of send replies the handler waits for before
	 * closing.
	 */
	protected List<HTGroup> checkGroupList = new ArrayList<HTGroup>();
	private HTMessage oldMessage;
	private int chatType;
	private TextView tv_group_check;
	private TextView tv_title;
	private Button btn_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_people);
		initVar();
		initView();
		initData();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
     * init variables, finish if the cached message does not match
     */
    private void initVar() {
		mContext = this;
		// Every forwarded copy is sent as a group chat, stored as the enum ordinal.
		chatType = HTMessage.ChatType.GroupChat.ordinal();
    	String msgId = getIntent().getStringExtra("msgId");
    	HTMessage cachedMsg = HTClient.getInstance().getHtModel().cachedMsg;
    	if (cachedMsg != null && msgId.equals(cachedMsg.getMsgId())) {
			oldMessage = cachedMsg;				
		}else {
			finish();
		}
    }
    
    /**
     * initialize UI 
     */
    private void initView() {
		tv_group_check = (TextView)findViewById(R.id.tv_group_check);
		tv_group_check.setOnClickListener(this);
		tv_group_check.setVisibility(View.GONE);
    	tv_title = (TextView)findViewById(R.id.tv_title);
    	list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);
		btn_rtc = (Button) findViewById(R.id.btn_rtc);
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_rtc.setOnClickListener(this);
		btn_all.setOnClickListener(this);
	}
    
    /**
     * load data
     */
    private void initData() {
		btn_rtc.setVisibility(View.VISIBLE);
		btn_rtc.setText(R.string.str_send);
		tv_title.setText(R.string.group_chat);
		// The adapter is built on this exact list object, so later changes to grouplist reach it
		// through notifyDataSetChanged.
		grouplist = HTClient.getInstance().getGroupManager().getAllGroups();
		adAdapter = new ForwardGroupAdapter(this, grouplist);
		list.setAdapter(adAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping anywhere on a row toggles its checkbox and records the new state in the
		// adapter's static position map. The group is added only when the box becomes checked, so
		// the same group is never added twice.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		checkBox.toggle();
		ForwardGroupAdapter.getIsSelected().put(position, checkBox.isChecked());
		if (checkBox.isChecked()) {
			checkGroupList.add(adAdapter.getItem(position));
		}else {
			checkGroupList.remove(adAdapter.getItem(position));
		}
	}

	/**
	 * Both counters are changed only in handleMessage, which runs on the thread that owns handler.
	 */
	private int replyCount = 0;
	private int sendFailCount = 0;
	boolean allSelected = true;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all:
			// The action is chosen from the current selection, not from the flag. For example,
			// with 3 of 5 groups checked the button selects all 5, and with 5 of 5 it clears them.
			// With no groups at all, 0 equals 0, so it clears.
			if (checkGroupList.size() < grouplist.size() ) {
				allSelected = true;
			}
			else if(checkGroupList.size() == grouplist.size()) {
				allSelected = false;
			}
			if (allSelected) {
				checkGroupList.clear();
				checkGroupList.addAll(grouplist);
			}else {
				checkGroupList.clear();
			}
			// Passes the choice to the adapter so its checkboxes match checkGroupList.
			adAdapter.setAllSelected(allSelected);
			allSelected = !allSelected;
			break;
		case R.id.btn_rtc:
			// With nothing selected, only a prompt is shown and nothing is sent.
			if (checkGroupList.size() == 0 || checkGroupList == null) {
				T.showShort(R.string.please_check_group);
			}else {
				showMessageConfirmDialog(checkGroupList);
			}
			break;
		case R.id.tv_group_check:
			
			break;
		default:
			break;
		}
	}

	 private void showMessageConfirmDialog(final List<HTGroup> groups){
			AlertDialog.Builder builder = new AlertDialog.Builder(ForwardGroupActivity.this);
			View view = View.inflate(ForwardGroupActivity.this, R.layout.item_dialog_gridview, null);
			TextView tv_alert_title = (TextView) view.findViewById(R.id.tv_alert_title);
			TextView tv_alert_context = (TextView) view.findViewById(R.id.tv_alert_context);
			ImageView iv_alert_content = (ImageView) view.findViewById(R.id.iv_alert_content);
			TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_alert_context.setText(R.string.forword_always);
			// Every "1" in the title string is replaced by the group count, so 4 groups shows 4 in
			// its place.
			tv_alert_title.setText(getString(R.string.forword_group).replace("1", String.valueOf(groups.size())));
			builder.setView(view);
			final AlertDialog dialog = builder.show();
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Sender, chat type, direction and times are set once on the cached message,
					// so every copy inherits them.
					oldMessage.setFrom(HTApp.getInstance().getUserInfo().getUserId());
					oldMessage.setChatType(chatType);
					oldMessage.setDirect(HTMessage.Direct.SEND.ordinal());
					oldMessage.setMsgTime(System.currentTimeMillis());
					oldMessage.setLocalTime(System.currentTimeMillis());
					for(int i = 0; i < groups.size(); i++) {
						HTGroup group = groups.get(i);
						HTMessage htMessage = HTMessageUtils.copyHTMessage(oldMessage);
						// Each copy gets its own id and the group as recipient, so no two copies
						// share an id.
						htMessage.setMsgId(StringUtil.get32UUID());
						htMessage.setTo(group.getGroupId());
						sendMessage(htMessage);
					}
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	
	 private void sendMessage(final HTMessage htMessage){
		 HTClient.getInstance().getHTChatManager().sendMessage(htMessage, new HTChatManager.HTMessageCallBack() {
			@Override
			public void onSuccess(HTMessage message) {
				htMessage.setStatus(HTMessage.Status.SUCCESS.ordinal());
				// The server's id and body overwrite the local ones before saving.
				htMessage.setMsgId(message.getMsgId());
				htMessage.setBody(message.getBody());
				HTClient.getInstance().getMessageManager().saveMessage(htMessage, false);
				// The saved copy is posted on the event bus under "ui_message_forword".
				EventBusUtil.sendEvent(new UIMessageEvent("ui_message_forword",htMessage));
				
				// arg1 0 marks success and obj carries the group id; the handler reads what and
				// arg1.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = 0;
				msg.obj = htMessage.getTo();
				handler.sendMessage(msg);
			}
			@Override
			public void onProgress(int progress) {
			}
			@Override
			public void onFailure(HTMessage message) {
				// On failure the copy is saved with FAIL status and keeps its local id and body.
				htMessage.setStatus(HTMessage.Status.FAIL.ordinal());
				HTClient.getInstance().getMessageManager().saveMessage(htMessage, false);
				EventBusUtil.sendEvent(new UIMessageEvent("ui_message_forword",htMessage));
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = 1;
				msg.obj = htMessage.getTo();
				// The handler counts this reply toward the total, so the screen still closes
				// once every group has answered.
				handler.sendMessage(msg);
			}
		});
	 }
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only what 0 is handled; arg1 1 marks a failed send.
			if (msg.what == 0 ) {
				synchronized (this) {
					replyCount++;
					if (msg.arg1 == 1) {
						sendFailCount++;
					}
					// The screen closes only when the reply count equals the number of selected
					// groups. For example, with 3 groups and one failure, the third reply shows
					// the failure toast. A single failure turns the whole result into failure.
					if (replyCount == checkGroupList.size()){
						EventBusUtil.sendEvent(new UIMessageEvent("ui_refresh_conversation",null));
						if (sendFailCount == 0) {
							T.showShort("发送成功");
						} else {
							T.showShort("发送失败");
						}
						finish();
					}
				}
			}
		};
	};
	
	/**
	 * Reloads groups into the existing list rather than replacing it, keeping the adapter bound to
	 * the same object.
	 */
	private void refresh(){
		grouplist.clear();
		grouplist.addAll(HTClient.getInstance().getGroupManager().getAllGroups());
		adAdapter.notifyDataSetChanged();
	}
}
