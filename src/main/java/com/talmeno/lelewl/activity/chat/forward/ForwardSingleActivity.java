/*
 * Forwards the message held in the client model's cache to one contact, or hands off to the group
 * chooser. The screen closes at once unless the cached message's id matches the msgId extra. Row 0
 * opens the group chooser, and each remaining row maps to the contact one position lower. Choosing
 * a contact asks for confirmation. A copy of the message is then addressed and sent, saved with
 * its outcome and announced before the screen closes.
 */
package com.talmeno.lelewl.activity.chat.forward;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.User;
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

/**
 * 转发缓存的消息（HTModel.cachedMsg，id 与 msgId 一致）：第一行进入选群（ForwardGroupActivity），其余为好友，点好友确认后发出
 */
public class ForwardSingleActivity extends BaseActivity {
    private HTMessage cachedMsg;
    private final List<User> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        setTitle(getString(R.string.forward_to));
        final String msgId = getIntent().getStringExtra("msgId");
        cachedMsg = HTClient.getInstance().getHtModel().cachedMsg;
        // Leaves without showing anything if the cache is empty or holds a different message than
        // the one requested.
        if (cachedMsg == null || !cachedMsg.getMsgId().equals(msgId)) {
            finish();
            return;
        }
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.choose_group));
        // contacts and names are filled in the same loop, so name row i+1 belongs to
        // contacts.get(i).
        for (User user : HTClient.getInstance().getContactManager().getContactMap().values()) {
            contacts.add(user);
            names.add(TextUtils.isEmpty(user.getNick()) ? user.getUserId() : user.getNick());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(ForwardSingleActivity.this, ForwardGroupActivity.class).putExtra("msgId", msgId));
                    // This screen finishes, so going back from the group chooser does not return
                    // here.
                    finish();
                } else {
                    confirm(contacts.get(position - 1));
                }
            }
        });
    }

    private void confirm(final User user) {
        new AlertDialog.Builder(this).setMessage(R.string.forword_always)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(user.getUserId());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void send(String to) {
        // The lines below overwrite the copy's id, addressing, chat type, direction and times, so
        // it becomes a new outgoing single-chat message from the current user.
        final HTMessage message = HTMessageUtils.copyHTMessage(cachedMsg);
        message.setMsgId(StringUtil.get32UUID());
        message.setTo(to);
        message.setFrom(HTApp.getInstance().getUserInfo().getUserId());
        message.setChatType(HTMessage.ChatType.SingleChat.ordinal());
        message.setDirect(HTMessage.Direct.SEND.ordinal());
        message.setMsgTime(System.currentTimeMillis());
        message.setLocalTime(System.currentTimeMillis());
        HTClient.getInstance().getHTChatManager().sendMessage(message, new HTChatManager.HTMessageCallBack() {
            @Override
            public void onSuccess(HTMessage sent) {
                // The status is set on the local copy, not on the callback's argument, so that
                // done saves and reports the copy.
                message.setStatus(HTMessage.Status.SUCCESS.ordinal());
                done(message);
            }

            @Override
            public void onFailure(HTMessage failed) {
                message.setStatus(HTMessage.Status.FAIL.ordinal());
                done(message);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    private void done(final HTMessage message) {
        // The message is saved with its final status whichever way the send ended, then announced
        // as a forward event.
        HTClient.getInstance().getMessageManager().saveMessage(message, false);
        EventBusUtil.sendEvent(new UIMessageEvent("ui_message_forword", message));
        // The thread that runs the callback is not fixed here, so the toast and finish are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.showShort(message.getStatus() == HTMessage.Status.SUCCESS.ordinal() ? "发送成功" : "发送失败");
                finish();
            }
        });
    }
}
