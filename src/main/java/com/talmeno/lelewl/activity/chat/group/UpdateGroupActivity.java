/*
 * Edits the group name (action 1, the default) or the group notice (action 2) of a group stored
 * locally, with the field prefilled from the stored value. A name is sent to the server, and on
 * success it is stored locally, announced with a ui_title_changed event and returned. A notice is
 * returned straight away for the caller to submit. Both paths put the text in the value extra with
 * RESULT_OK.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.GroupManager;

/**
 * 修改群名称（action 1，在此保存到服务器和本地）或群公告（action 2，由调用方提交）；结果 value 为新文字
 */
public class UpdateGroupActivity extends BaseActivity implements View.OnClickListener {
    private String groupId;
    private int action;
    private EditText et_input;
    private HTGroup htGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        groupId = getIntent().getStringExtra("groupId");
        // Defaults to 1, a name edit, when the extra is missing.
        action = getIntent().getIntExtra("action", 1);
        htGroup = HTClient.getInstance().getGroupManager().getGroupLocal(groupId);
        // Finishing when the group is not stored locally keeps the code below from using a null
        // htGroup.
        if (htGroup == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(action == 1 ? R.string.group_name : R.string.group_notice);
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setText(action == 1 ? htGroup.getGroupName() : htGroup.getGroupNotice());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // Surrounding whitespace is trimmed; if the result is empty the click is ignored and the
        // screen stays open.
        final String value = et_input.getText().toString().trim();
        if (value.length() == 0) {
            return;
        }
        if (action == 2) {
            done(value);
            return;
        }
        // The current user's nick is sent along with the new name.
        HTClient.getInstance().getGroupManager().updateGroupName(groupId, value, HTApp.getInstance().getUserInfo().getNick(), new GroupManager.CallBack() {
            @Override
            public void onSuccess(String name) {
                // Stores the name returned by the callback rather than the typed text.
                htGroup.setGroupName(name);
                HTClient.getInstance().getGroupManager().saveGroup(htGroup);
                // 打开着的群聊随之改标题
                EventBusUtil.sendEvent(new UIMessageEvent("ui_title_changed", name));
                done(name);
            }

            @Override
            public void onFailure(String error) {
                // On failure the screen stays open with the typed text, so the user can try again.
                T.showShort(error);
            }
        });
    }

    /**
     * Shared by both actions, so callers always read the text from the value extra.
     */
    private void done(String value) {
        setResult(RESULT_OK, new Intent().putExtra("value", value));
        finish();
    }
}
