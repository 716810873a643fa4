/*
 * Screen with two jobs: a search box that looks up a user by the typed text and opens the first
 * hit's details, and a list of stored friend invitations that can be accepted or refused. The
 * adapter binds each row through bindInvite, whose buttons call answer. answer sends a command
 * message and, once it succeeds, updates the invitation store and calls refresh, which rebuilds
 * the adapter from the database. setResult(RESULT_OK) is called only after a successful answer, so
 * the caller can tell whether any invitation changed.
 */
package com.talmeno.lelewl.activity.addfriends.newfriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.contact.UserSearchApi;
import com.talmeno.api.response.contact.UserSearchResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.model.InviteMessage;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.util.List;

/**
 * 新的朋友：按手机号/ID搜索用户（打开其详情，可申请加好友）；好友申请列表，可同意或拒绝。
 * 处理过申请时返回 RESULT_OK
 */
public class NewFriendsActivity extends BaseActivity {

    /**
     * Read only when the search button is clicked, and trimmed before searching.
     */
    private EditText et_search;
    /**
     * Rebuilt in full by refresh. Rows are bound through bindInvite, and the resource id 0 passed
     * to the constructor is never used because getView is overridden.
     */
    private ArrayAdapter<InviteMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        setTitle("新的朋友");
        setTitleCenter();
        et_search = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser(et_search.getText().toString().trim());
            }
        });
        adapter = new ArrayAdapter<InviteMessage>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a reused view is rebound, including its click listeners, so
                // each button acts on the invitation the row now shows.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_new_friend, parent, false);
                }
                bindInvite(convertView, getItem(position));
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        // The list is filled here once and again after each successful answer.
        refresh();
    }

    private void refresh() {
        // Clearing first stops rows from being duplicated across refreshes.
        adapter.clear();
        List<InviteMessage> invites = HTDatabaseManager.getInstance().getInviteMessagesList();
        // Walks the stored list backwards so its last entry shows first: stored [a, b, c] appears
        // as c, b, a.
        for (int i = invites.size() - 1; i >= 0; i--) {
            adapter.add(invites.get(i));
        }
    }

    private void bindInvite(View view, final InviteMessage invite) {
        // The sender's id is shown as the name when there is no local user or the user has no
        // nickname.
        User user = HTClient.getInstance().getHtModel().getUserInfoInLocal(invite.getFrom());
        ((TextView) view.findViewById(R.id.tv_name)).setText(user == null || user.getNick() == null ? invite.getFrom() : user.getNick());
        ((TextView) view.findViewById(R.id.tv_reason)).setText(invite.getReason());
        TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        Button btn_agree = (Button) view.findViewById(R.id.btn_agree);
        Button btn_refuse = (Button) view.findViewById(R.id.btn_refuse);
        // Only an invitation whose status equals the BEINVITEED ordinal gets the two buttons. Any
        // other status hides them and shows the status text instead.
        boolean pending = invite.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED.ordinal();
        btn_agree.setVisibility(pending ? View.VISIBLE : View.GONE);
        btn_refuse.setVisibility(pending ? View.VISIBLE : View.GONE);
        tv_status.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Indexed by the raw stored status number, so the status must lie between 0 and 6; for
        // example, status 4 shows 已同意. The text is set even when the label is hidden.
        String[] statusText = {"", "已拒绝你的申请", "已同意你的申请", "申请加入群聊", "已同意", "已同意", "已拒绝"};
        tv_status.setText(statusText[invite.getStatus()]);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting stores AGREED. Refusing passes null, which answer treats as a delete.
                answer(invite, "syscmd_agree_add_friend", InviteMessage.InviteMesageStatus.AGREED);
            }
        });
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(invite, "syscmd_decline_add_friend", null);
            }
        });
    }

    /**
     * 同意/拒绝好友申请：命令消息发给申请人，成功后同意的申请记为已同意，拒绝的删除
     */
    private void answer(final InviteMessage invite, String action, final InviteMessage.InviteMesageStatus status) {
        // The command body is {"action": <action>, "data": {}}, with an empty data object.
        JSONObject body = new JSONObject();
        body.put("action", action);
        body.put("data", new JSONObject());
        CmdMessage message = HTMessageUtils.createBaseCmdMessage();
        // Both from and to are set to the requester's id.
        message.setFrom(invite.getFrom());
        message.setTo(invite.getFrom());
        message.setBody(body.toJSONString());
        HTClient.getInstance().getHTChatManager().sendCmdMessage(message, new HTChatManager.HTMessageCallBack() {
            @Override
            public void onSuccess(HTMessage msg) {
                // A null status means refuse, so the invitation is deleted by the sender's id.
                // Otherwise the new status is written and the invitation saved.
                if (status == null) {
                    HTDatabaseManager.getInstance().deleteInviteMessage(null, invite.getFrom());
                } else {
                    // Changes the same invitation object the adapter holds, then persists it, so
                    // the later refresh reads the new status.
                    invite.setStatus(status.ordinal());
                    HTDatabaseManager.getInstance().saveInviteMessage(invite);
                }
                // The database work runs on the callback's thread. Only setResult and the list
                // rebuild are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(HTMessage msg) {
                // Nothing is stored on failure, so the row keeps its buttons and the user can try
                // again.
                T.showShort("操作失败");
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    private void searchUser(String text) {
        // Empty text, checked after the trim in the click handler, sends no request.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The request carries the current user's id and token together with the search text.
        TaskExecuter.execute(new UserSearchApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), text), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int tag, Object response) {
                UserSearchResponse res = (UserSearchResponse) response;
                // Each level is checked because any of them can be null. A failure code, missing
                // data and an empty list all end in the same "not found" toast.
                if (res != null && res.getResponseCode() == HTAction.HTTP_CODE_SUCCESS && res.getResponseData() != null
                        && res.getResponseData().getDataList() != null && !res.getResponseData().getDataList().isEmpty()) {
                    // Only the first hit is opened. Its int FriendId is passed to the details
                    // screen as a String extra named userId.
                    startActivity(new Intent(NewFriendsActivity.this, UserDetailsActivity.class).putExtra("userId",
                            "" + res.getResponseData().getDataList().get(0).getFriendId()));
                } else {
                    T.showShort("该用户不存在");
                }
            }
        });
    }
}
