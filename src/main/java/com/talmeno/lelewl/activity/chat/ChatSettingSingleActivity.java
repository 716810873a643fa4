/*
 * Shows the settings screen for a one-to-one chat with a contact and applies each change as it is
 * tapped. onCreate resolves the peer from the contact map, then initView binds the click handlers
 * and the peer's name and avatar, and initData sets the two toggle switches from the stored model.
 * The settings are pin-to-top, do-not-disturb, browsing chat files, clearing history and opening
 * screens for the peer's details or for adding members. Each toggle's current state is read back
 * from which of its two icons is visible, so icons and stored data must be changed together.
 */
package com.talmeno.lelewl.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.chatfile.ChatFileActivity;
import com.talmeno.lelewl.activity.chat.group.GroupAddMembersActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.model.HTMessage;

/**
 * 单人聊天设置
 *
 */
public class ChatSettingSingleActivity extends BaseActivity {

    /**
     * Activity context kept for the listeners, which need it to build dialogs and intents.
     */
    private Context mContext;

    private RelativeLayout re_clear;
    private RelativeLayout rl_file;
    /**
     * Each switch is a pair of icons with exactly one visible; the visible first icon means the
     * option is on, and the click handlers read that as the current state.
     */
    private ImageView iv_switch_block_groupmsg;
    private ImageView iv_switch_unblock_groupmsg;
    private ImageView iv_switch_chattotop;
    private ImageView iv_switch_unchattotop;

    /**
     * Peer id taken from the launching intent's "userId" extra; every handler below keys its reads
     * and writes on it.
     */
    private String userId;
    private User user;

    /**
     * Reassigned on every do-not-disturb or clear click, so only the most recently created dialog
     * is referenced.
     */
    private Dialog progressDialog;
    private RelativeLayout rl_switch_chattotop, rl_switch_block_groupmsg;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_chat_setting_single);

        mContext = this;

        userId = getIntent().getStringExtra("userId");
        user = ContactsManager.getInstance().getContactMap().get(userId);
        // A peer missing from the contact map ends the screen before initView, so the rest of the
        // class can rely on user being non-null.
        if (user == null) {
            finish();
            return;
        }

        // initView must run first because initData sets visibility on icons that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        iv_switch_chattotop = ((ImageView) findViewById(R.id.iv_switch_chattotop));
        iv_switch_unchattotop = ((ImageView) findViewById(R.id.iv_switch_unchattotop));
        rl_switch_chattotop = (RelativeLayout)findViewById(R.id.rl_switch_chattotop);
        rl_switch_chattotop.setOnClickListener(new OnClickListener() {
        @Override
            public void onClick(View v) {
            // Looked up on each click, since a conversation may not exist yet for this peer; null
            // selects the model-only path below.
            HTConversation conversation = HTClient.getInstance().getConversationManager()
                    .getConversation(userId);
                // Visible pinned icon means the chat is currently on top, so this branch unpins
                // it.
                if (iv_switch_chattotop.getVisibility() == View.VISIBLE) {
                    iv_switch_chattotop.setVisibility(View.INVISIBLE);
                    iv_switch_unchattotop.setVisibility(View.VISIBLE);

                    // An existing conversation is unpinned by passing 0; without one, only the
                    // stored top-user entry is removed.
                    if (conversation != null)
                        HTClient.getInstance().getConversationManager().setConversationTop(conversation, 0);
                    else
                        HTClient.getInstance().getHtModel().deleteTopUser(userId,0);
                } else {
                    iv_switch_chattotop.setVisibility(View.VISIBLE);
                    iv_switch_unchattotop.setVisibility(View.INVISIBLE);
                    // Pinning stores the current time in milliseconds on the conversation, while
                    // the no-conversation path saves a top-user entry with 0.
                    if (conversation != null)
                        HTClient.getInstance().getConversationManager().setConversationTop(conversation, System.currentTimeMillis());
                    else
                        HTClient.getInstance().getHtModel().saveTopUser(userId,0);
                }
            }
        });

        rl_file = (RelativeLayout) findViewById(R.id.rl_file);
        rl_file.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatSettingSingleActivity.this, ChatFileActivity.class);
                intent.putExtra("withUserId", userId);
                // The chat type is sent as the enum ordinal, the same integer form used for the
                // clear-history event below.
                intent.putExtra("chatType", HTMessage.ChatType.SingleChat.ordinal());
                startActivity(intent);
            }
        });

        iv_switch_block_groupmsg = ((ImageView) findViewById(R.id.iv_switch_block_groupmsg));
        iv_switch_unblock_groupmsg = ((ImageView) findViewById(R.id.iv_switch_unblock_groupmsg));
        rl_switch_block_groupmsg = (RelativeLayout)findViewById(R.id.rl_switch_block_groupmsg);
        rl_switch_block_groupmsg.setOnClickListener(new OnClickListener() {
        @Override
            public void onClick(View v) {

            progressDialog = HTApp.getInstance().createLoadingDialog(mContext, "正在设置免打扰...");
            progressDialog.show();

            // Visible block icon means do-not-disturb is on, so this branch turns it off.
            if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
                // Removal runs on the UI thread, while moveToNodisturblist saves on a new thread,
                // so the dialog is dismissed before that save completes; the icons flip whether or
                // not the write succeeds, and a failure only shows a toast.
                removeOutNodisturblist(userId);
                    iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
                    iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
                } else {
                    moveToNodisturblist(userId);
                    iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
                    iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
                }

                progressDialog.dismiss();
            }
        });

        re_clear = (RelativeLayout) findViewById(R.id.re_clear);
        re_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                progressDialog = HTApp.getInstance().createLoadingDialog(mContext, "正在清空聊天记录...");
                progressDialog.show();

                // Deleting the conversation and its messages runs on the shared thread pool,
                // keeping the UI thread free while the dialog is shown.
                ThreadUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        HTClient.getInstance().getConversationManager().deleteConversationAndMessage(userId, HTMessage.ChatType.SingleChat.ordinal());

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userId", userId);
                        jsonObject.put("chatType", HTMessage.ChatType.SingleChat.ordinal());
                        // Subscribers receive a "ui_message_empty" event carrying the peer id and
                        // chat type ordinal after the deletion returns.
                        EventBusUtil.sendEvent(new UIMessageEvent("ui_message_empty", jsonObject));
                        // Dismissing the dialog and showing the toast touch views, so they are
                        // posted back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                T.showShort("清空成功");
                            }
                        });
                    }
                });
            }
        });

        ImageView iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        TextView tv_username = (TextView) findViewById(R.id.tv_username);
        tv_username.setText(user.getNick());
        String photoUrl = user.getAvatar();
        // Avatars not starting with "http" (http or https) are treated as relative paths and get the base address prefixed.
        // Empty values stay empty, so Glide shows the placeholder.
        if (!TextUtils.isEmpty(photoUrl) && !photoUrl.startsWith("http"))
            photoUrl = "http://avatar.example/" + photoUrl;
        // Caches the avatar on disk and shows the default avatar until a load finishes or when the
        // URL is empty.
        Glide.with(this).load(photoUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_user_avatar).into(iv_avatar);
        iv_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserDetailsActivity.class).putExtra("userId", userId));
            }
        });

        ImageView iv_avatar2 = (ImageView) findViewById(R.id.iv_avatar2);
        iv_avatar2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This second avatar opens the add-members screen seeded with this peer's id.
                startActivity(new Intent(mContext, GroupAddMembersActivity.class).putExtra("userId", userId));
            }
        });
    }

    /**
     * Reads both settings from the stored model so the icon pairs match saved state when the
     * screen opens.
     */
    private void initData() {
        if (HTClient.getInstance().getHtModel().isExistTopUser(userId)) {
            iv_switch_chattotop.setVisibility(View.VISIBLE);
            iv_switch_unchattotop.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_chattotop.setVisibility(View.INVISIBLE);
            iv_switch_unchattotop.setVisibility(View.VISIBLE);
        }

        if (HTClient.getInstance().getHtModel().isExistNodisturbUser(userId)) {
            iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
            iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
            iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the do-not-disturb entry on a fresh thread; a thrown exception is reported through a
     * toast posted to the UI thread and a printed stack trace.
     */
    private void moveToNodisturblist(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HTClient.getInstance().getHtModel().saveNodisturbUser(username, 0);
                } catch (Exception e) {
                    ChatSettingSingleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("设置失败");
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes the do-not-disturb entry on the caller's thread, which is the UI thread when called
     * from the click handler, and reports failure the same way.
     */
    private void removeOutNodisturblist(String username) {
        try {
            HTClient.getInstance().getHtModel().deleteNodisturbUser(username, 0);
        } catch (Exception e) {
            ChatSettingSingleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("设置失败");
                }
            });
            e.printStackTrace();
        }
    }
}
