/*
 * Shows and edits the settings of one group chat: its name, notice, the user's own in-group
 * nickname, the member grid, pin and mute switches, the show-nickname switch, history clearing,
 * the group QR code, and leaving or deleting the group. onCreate runs initVar, which loads the
 * group from local storage by the intent's groupId and closes the screen if it is absent, then
 * initView wires the controls and initData sets their first state. Members are first shown from
 * the local store, then reloaded from the server on a pool thread and handed back through the
 * handler, which sorts them and refreshes the grid. The memberUsers list is shared with the grid
 * adapter, so every change to it is followed by a sort and notifyDataSetChanged. Child screens
 * report back through onActivityResult, matched by request code, and server edits return through
 * TaskExecuter callbacks.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.GroupNoticeUpdateApi;
import com.talmeno.api.network.contact.SetGroupMyCommentApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.qrcode.MyQrActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.base.InputActivity;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.lelewl.widget.ExpandGridView;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.manager.GroupManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.TaskExecuter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatSettingGroupActivity extends BaseActivity {


    /**
     * Request code for GroupAddMembersActivity; a RESULT_OK reply triggers a server reload of the
     * members.
     */
    private static final int REQUEST_CODE_ADD_USER = 0;
    /**
     * Request code for InputActivity; its "value" extra becomes the user's new nickname in this
     * group.
     */
    private static final int REQUEST_CODE_MY_COMMENT = 1;
    /**
     * Built in initGroupInfo over the same memberUsers list object, so changes to that list appear
     * after notifyDataSetChanged.
     */
    private GroupSetingsGridApdater adapter;
    private Context mContext;
    private ExpandGridView userGridview;
    private String groupId;
    private HTGroup htGroup;
    /**
     * Set once in initVar by comparing the group owner with the logged-in user id; exitGroup uses
     * it to choose between deleting and leaving, and the adapter receives it too.
     */
    private boolean isOwner;
    private Button exitBtn;

    private TextView tv_groupname, tv_groupDesc, tv_my_comment;
    private TextView tv_m_total;

    private RelativeLayout re_change_groupname, re_change_groupDesc, re_change_groupImgUrl, re_change_my_comment;
    private RelativeLayout re_clear, rl_switch_chattotop, rl_switch_block_groupmsg, rl_switch_name;
    private RelativeLayout rl_group_qrcode;
    private ExpandGridView gridview;

    private ImageView iv_switch_name, iv_switch_unname;
    private ImageView iv_switch_chattotop, iv_switch_block_groupmsg, iv_switch_unchattotop,
            iv_switch_unblock_groupmsg;

    /**
     * Backing list for the member grid; it is filled from the local store first and then replaced
     * by the server result.
     */
    private List<User> memberUsers = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so views can be touched here; message 0 carries the member list from
     * refreshMemebersData.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<User> users = (List<User>) msg.obj;
                    // When the server refresh gives null, the locally loaded members stay on
                    // screen unchanged.
                    if (users != null) {
                        memberUsers.clear();
                        memberUsers.addAll(users);
                        // Sorting comes before the count and the redraw, so the grid never shows
                        // the unsorted server order.
                        reOrderMemberList();
                        // Puts the member count between the two bracket strings, so 12 members
                        // show the left bracket, then "12", then the right bracket.
                        tv_m_total.setText(getString(R.string.xiaokuohao_left) + String.valueOf(memberUsers.size()) + getString(R.string.xiaokuohao));
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Pairs with action 1 sent to UpdateGroupActivity; the reply only updates the name label.
     */
    private static final int REQUEST_GROUP_NAME = 100;
    /**
     * Pairs with action 2 sent to UpdateGroupActivity; the reply is sent to the server as the new
     * group notice.
     */
    private static final int REQUEST_GROUP_DESE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting_group);
        initVar();
        // 群不在本地时 initVar 已关闭界面
        if (htGroup == null) {
            return;
        }
        // initView must run before initData, because initData and initGroupInfo set text and
        // visibility on the views found here.
        initView();
        initData();
    }

    private void showNameAlert() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_USER:// 添加群成员
                    refreshMemebersData();
                    break;
                case REQUEST_GROUP_NAME:
                    if (data != null) {
                        String value = data.getStringExtra("value");
                        if (value != null) {
                            // Only the label changes here; htGroup keeps its old name in memory.
                            tv_groupname.setText(value);
                        }
                    }
                    break;
                case REQUEST_GROUP_DESE:
                    if (data != null) {
                        final String value = data.getStringExtra("value");
                        if (value != null) {
                            // The notice goes to the server first; the label, htGroup and the
                            // stored group change only when the response code equals
                            // HTTP_CODE_SUCCESS, so a failure leaves the old notice and shows the
                            // server's message.
                            TaskExecuter.execute(new GroupNoticeUpdateApi(HTApp.getInstance().getUserInfo().getUserId(), HTApp.getInstance().getUserInfo().getTokenid(),
                                    groupId, value), new HttpAbstractTask.OnResponseCallback() {
                                public void onResponse(int taskType, Object data) {
                                    CodeInfo response = (CodeInfo) data;
                                    if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                                        T.showShort("修改成功");
                                        tv_groupDesc.setText(value);
                                        htGroup.setGroupNotice(value);
                                        HTClient.getInstance().getGroupManager().saveGroup(htGroup);
                                    } else {
                                        T.showShort(response.getResponseMessage());
                                    }
                                }

                            });
                        }
                    }
                    break;
                case REQUEST_CODE_MY_COMMENT:
                    // An empty or missing nickname is ignored, and no request is sent.
                    String comment = data.getStringExtra("value");
                    if (!TextUtils.isEmpty(comment)) {
                        changeMyComment(comment);
                    }
                default:
                    break;
            }
        }
    }

    private void initVar() {
        mContext = this;
        // The group id must come in the "groupId" extra; without it the screen finishes before any
        // view is set up.
        groupId = getIntent().getStringExtra("groupId");
        if (groupId == null) {
            finish();
            return;
        }
        // Only the local store is read; a group not yet stored locally closes the screen, and
        // onCreate then returns before initView.
        htGroup = HTClient.getInstance().getGroupManager().getGroupLocal(groupId);
        if (htGroup == null) {
            finish();
            return;
        }
        isOwner = htGroup.getOwner().equals(HTApp.getInstance().getUserInfo().getUserId());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_m_total = (TextView) findViewById(R.id.tv_m_total);
        tv_groupname = (TextView) findViewById(R.id.tv_groupname);
        tv_groupDesc = (TextView) findViewById(R.id.tv_groupDesc);

        gridview = (ExpandGridView) findViewById(R.id.gridview);
        re_clear = (RelativeLayout) findViewById(R.id.re_clear);
        rl_switch_chattotop = (RelativeLayout) findViewById(R.id.rl_switch_chattotop);
        iv_switch_chattotop = (ImageView) findViewById(R.id.iv_switch_chattotop);
        iv_switch_unchattotop = (ImageView) findViewById(R.id.iv_switch_unchattotop);

        rl_switch_name = (RelativeLayout) findViewById(R.id.rl_switch_name);
        iv_switch_name = (ImageView) findViewById(R.id.iv_switch_name);
        iv_switch_unname = (ImageView) findViewById(R.id.iv_switch_unname);
        // The switch state is read from which icon is visible: a visible check means on. A tap
        // flips both icons and saves the show-nickname preference, which takes no group id.
        rl_switch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_switch_name.getVisibility() == View.VISIBLE) {
                    iv_switch_name.setVisibility(View.INVISIBLE);
                    iv_switch_unname.setVisibility(View.VISIBLE);
                    PreferenceManager.getInstance().setSettingShowNick(false);
                } else {
                    iv_switch_name.setVisibility(View.VISIBLE);
                    iv_switch_unname.setVisibility(View.INVISIBLE);
                    PreferenceManager.getInstance().setSettingShowNick(true);
                }

            }
        });
        // 修改群名称
        re_change_groupname = (RelativeLayout) findViewById(R.id.re_change_groupname);
        re_change_groupname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 asks UpdateGroupActivity to edit the name; the result returns under
                // REQUEST_GROUP_NAME.
                startActivityForResult(new Intent(mContext, UpdateGroupActivity.class).putExtra("groupId", groupId)
                        .putExtra("action", 1), REQUEST_GROUP_NAME);
            }
        });

        // 修改群公告
        re_change_groupDesc = (RelativeLayout) findViewById(R.id.re_change_groupDesc);
        re_change_groupDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is read again on each tap, so only the owner reaches the notice
                // editor; other members get a toast.
                String owner = htGroup.getOwner();
                if (HTApp.getInstance().getUserInfo().getUserId().equals(owner)) {
                    startActivityForResult(new Intent(mContext, UpdateGroupActivity.class).putExtra("groupId", groupId)
                            .putExtra("action", 2), REQUEST_GROUP_DESE);
                } else {
                    T.showShort("只有群主才能修改信息");
                }
            }
        });
        re_change_groupImgUrl = (RelativeLayout) findViewById(R.id.re_change_groupImgUrl);
        // 隐藏群头像编辑入口
        re_change_groupImgUrl.setVisibility(View.GONE);
        re_change_groupImgUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UpdateGroupImgUrlActivity.class).putExtra("groupId", groupId)
                        .putExtra("groupName", htGroup.getGroupName()));
            }
        });
        // 我在群里的昵称
        tv_my_comment = (TextView) findViewById(R.id.tv_my_comment);
        // The current nickname comes from the local group manager when the view is built, and
        // changeMyComment updates the label later.
        String comment = HTClient.getInstance().getGroupManager().getMyCommentInGroup(groupId);
        tv_my_comment.setText(comment);
        re_change_my_comment = (RelativeLayout) findViewById(R.id.re_change_my_comment);
        re_change_my_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InputActivity returns the typed text in the "value" extra, which
                // onActivityResult reads.
                startActivityForResult(new Intent(mContext, InputActivity.class).putExtra("title", "设置我在群的昵称"),
                        REQUEST_CODE_MY_COMMENT);
            }
        });

        rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
        iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);

        userGridview = (ExpandGridView) findViewById(R.id.gridview);
        exitBtn = (Button) findViewById(R.id.btn_exit_grp);

        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitGroup();
            }
        });

        // 置顶和取消置顶群聊
        rl_switch_chattotop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When a conversation exists, pinning is kept on it as a timestamp, and 0 unpins
                // it. Without one, the model's top-user record for this group id is saved or
                // deleted.
                HTConversation conversation = HTClient.getInstance().getConversationManager().getConversation(groupId);
                if (iv_switch_chattotop.getVisibility() == View.VISIBLE) {
                    iv_switch_chattotop.setVisibility(View.INVISIBLE);
                    iv_switch_unchattotop.setVisibility(View.VISIBLE);
                    if (conversation != null) {
                        HTClient.getInstance().getConversationManager().setConversationTop(conversation, 0L);
                    } else {
                        HTClient.getInstance().getHtModel().deleteTopUser(groupId, 1);
                    }
                } else {
                    iv_switch_chattotop.setVisibility(View.VISIBLE);
                    iv_switch_unchattotop.setVisibility(View.INVISIBLE);
                    if (conversation != null) {
                        HTClient.getInstance().getConversationManager().setConversationTop(conversation, System.currentTimeMillis());
                    } else {
                        HTClient.getInstance().getHtModel().saveTopUser(groupId, 1);
                    }
                }

            }
        });

        // 屏蔽群消息
        rl_switch_block_groupmsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Muting is kept only as the model's no-disturb record for this group id; the
                // record is changed first and the icons are flipped after it.
                if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
                    HTClient.getInstance().getHtModel().deleteNodisturbUser(groupId, 1);
                    iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
                    iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
                } else {
                    HTClient.getInstance().getHtModel().saveNodisturbUser(groupId, 1);
                    iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
                    iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
                }

            }
        });

        // 清空群消息
        re_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearGroupHistory();
            }
        });

        // 群二维码
        rl_group_qrcode = (RelativeLayout) findViewById(R.id.rl_group_qrcode);
        rl_group_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group QR reuses MyQrActivity, with the "group" action and the group id
                // passed under the "userId" key.
                Intent intent = new Intent(mContext, MyQrActivity.class);
                intent.putExtra("action", "group");
                intent.putExtra("userId", groupId);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        initGroupInfo();
        // The pin and mute switches start from the same stored records that their tap handlers
        // write, so the icons match the saved state.
        if (HTClient.getInstance().getHtModel().isExistTopUser(groupId)) {
            iv_switch_chattotop.setVisibility(View.VISIBLE);
            iv_switch_unchattotop.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_chattotop.setVisibility(View.INVISIBLE);
            iv_switch_unchattotop.setVisibility(View.VISIBLE);
        }

        if (HTClient.getInstance().getHtModel().isExistNodisturbUser(groupId)) {
            iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
            iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
            iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
        }
        if (PreferenceManager.getInstance().getSettingShowNick()) {
            iv_switch_name.setVisibility(View.VISIBLE);
            iv_switch_unname.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_name.setVisibility(View.INVISIBLE);
            iv_switch_unname.setVisibility(View.VISIBLE);
        }
        // The local list drawn by initGroupInfo stays on screen until this asynchronous server
        // reload replaces it.
        refreshMemebersData();
    }

    private void initGroupInfo() {
        // 判断自己是否是群主
        if (htGroup.getOwner().equals(HTApp.getInstance().getUserInfo().getUserId())) {
            exitBtn.setText(R.string.delete_group);
        } else {
            exitBtn.setText(R.string.exit_group);
        }
        tv_groupname.setText(htGroup.getGroupName());
        tv_groupDesc.setText(htGroup.getGroupNotice());
        memberUsers.clear();
        memberUsers.addAll(HTClient.getInstance().getGroupManager().getAllGroupMemebersLocal(groupId));
        reOrderMemberList();
        tv_m_total.setText(getString(R.string.xiaokuohao_left) + String.valueOf(memberUsers.size()) + getString(R.string.xiaokuohao));
        // The adapter receives isOwner and the shared memberUsers list, not a copy.
        adapter = new GroupSetingsGridApdater(ChatSettingGroupActivity.this, memberUsers, isOwner);
        userGridview.setAdapter(adapter);
        // A touch-down while the adapter is in delete mode only leaves delete mode and consumes
        // the event, so that tap does not reach a cell. Any other touch returns false and the grid
        // handles it as usual.
        userGridview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (adapter.isInDeleteMode) {
                            adapter.isInDeleteMode = false;
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void refreshMemebersData() {
        // The server call runs on the shared thread pool, off the main thread, and the result goes
        // to the handler as message 0.
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<User> users = HTClient.getInstance().getGroupManager().refreshGroupMemebersFromServer(groupId);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = users;
                handler.sendMessage(msg);
            }
        });
    }

    public void clearGroupHistory() {
        // The loading dialog is shown before the background work starts and is dismissed through
        // runOnUiThread once deletion is done.
        final Dialog progressDialog = HTApp.getInstance().createLoadingDialog(this, "正在清空聊天记录...");
        progressDialog.show();
        ThreadUtil.getThreadPool().execute(new Runnable() {
            public void run() {
                // Deletes the conversation and its messages for this group, passing the group-chat
                // type as its ordinal.
                HTClient.getInstance().getConversationManager().deleteConversationAndMessage(groupId, HTMessage.ChatType.GroupChat.ordinal());
                /** 更新UI 消息列表 **/
                JSONObject infosJson = new JSONObject();
                infosJson.put("userId", groupId);
                infosJson.put("chatType", HTMessage.ChatType.GroupChat.ordinal());
                // Broadcasts "ui_message_empty" with the group id and chat type, so other screens
                // can clear their view of this chat.
                EventBusUtil.sendEvent(new UIMessageEvent("ui_message_empty", infosJson));

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        T.showShort("清除成功");
                    }
                });
            }
        });
    }

    protected void exitGroup() {
        if (isOwner) {
            deleteGroup();
        } else {
            leaveGroup();
        }
    }

    public void deleteMembers(final String username) {
        final ProgressDialog deleteDialog = new ProgressDialog(this);
        deleteDialog.setMessage(getString(R.string.deleting));
        deleteDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        deleteDialog.setCanceledOnTouchOutside(false);


        User user = ContactsManager.getInstance().getContactMap().get(username);
        if (user != null) {
            user.getNick();
        }

        // On success the members are reloaded from the server rather than removed from memberUsers
        // locally.
        HTClient.getInstance().getGroupManager().deleteMember(groupId, username, new GroupManager.CallBack() {

            @Override
            public void onSuccess(String value) {
                deleteDialog.dismiss();
                refreshMemebersData();
                T.showShort(R.string.delete_sucess);
            }

            @Override
            public void onFailure(String error) {
                deleteDialog.dismiss();
                T.showShort(R.string.delete_failed);
            }

        });
    }

    public void startAddMembers() {
        // The RESULT_OK reply comes back under REQUEST_CODE_ADD_USER, which reloads the members.
        startActivityForResult(new Intent(mContext, GroupAddMembersActivity.class).putExtra("groupId", groupId),
                REQUEST_CODE_ADD_USER);
    }

    private void deleteGroup() {
        final ProgressDialog deleteDialog = new ProgressDialog(this);
        deleteDialog.setMessage(getString(R.string.deleting_group));
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        // On success the screen returns RESULT_OK and finishes; on failure it stays open and shows
        // a toast.
        HTClient.getInstance().getGroupManager().deleteGroup(groupId, new GroupManager.CallBack() {
            @Override
            public void onSuccess(String value) {
                deleteDialog.dismiss();
                T.showShort(R.string.delete_sucess);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String error) {
                deleteDialog.dismiss();
                T.showShort(R.string.delete_failed);
            }
        });
    }

    private void leaveGroup() {
        final ProgressDialog deleteDialog = new ProgressDialog(this);
        deleteDialog.setMessage(getString(R.string.exting_group));
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();

        // The user's own nickname is passed along with the group id when leaving.
        HTClient.getInstance().getGroupManager().leaveGroup(groupId, HTApp.getInstance().getUserInfo().getNick(),
                new GroupManager.CallBack() {
                    @Override
                    public void onSuccess(String value) {
                        // RESULT_OK tells the calling screen that the user has left the group.
                        setResult(RESULT_OK);
                        finish();
                        deleteDialog.dismiss();
                        T.showShort(R.string.exting_group_success);
                    }

                    @Override
                    public void onFailure(String error) {
                        deleteDialog.dismiss();
                        T.showShort(R.string.exting_group_failed);
                    }
                });
    }

    private void reOrderMemberList() {
        // An empty list is left as it is, without a sort.
        if (memberUsers != null && memberUsers.size() > 0) {
            Collections.sort(memberUsers, new MemberComparator());
        }
    }

    /**
     * Sort order: the group owner first, then by initial letter with "#" last, then by nickname
     * when the letters match. For example, letters "Z", "#", "A" sort as A, Z, #, and two "B"
     * users named Bob and Ann sort as Ann, then Bob.
     */
    public class MemberComparator implements Comparator<User> {

        /**
         * The owner id is read when the comparator is made, and reOrderMemberList makes a new one
         * for each sort.
         */
        String onwer = htGroup.getOwner();

        public int compare(User user1, User user2) {

            // The owner check comes before the letter rules, so the owner leads whatever the
            // initial letter.
            if (user1.getUserId().equals(onwer)) {
                return -1;
            }
            if (user2.getUserId().equals(onwer)) {
                return 1;
            }


            String letter1 = user1.getInitialLetter();
            String letter2 = user2.getInitialLetter();
            if (letter1.equals(letter2)) {
                return user1.getNick().compareTo(user2.getNick());
            } else {
                // "#" counts as greater than any other letter, so those members go to the end.
                if ("#".equals(letter1)) {
                    return 1;
                } else if ("#".equals(letter2)) {
                    return -1;
                }
                return letter1.compareTo(letter2);
            }
        }

    }


    private void changeMyComment(final String comment) {
        // The request carries the user id, token, group id and the new nickname; the local data
        // and the label change only on a success code.
        TaskExecuter.execute(new SetGroupMyCommentApi(
                        HTApp.getInstance().getUserInfo().getUserId(), HTApp.getInstance().getUserInfo()
                        .getTokenid(), htGroup.getGroupId(), comment),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int taskType, Object data) {
                        NodeResponse response = (NodeResponse) data;
                        if (response.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                            T.showShort("设置成功");
                            changeMyCommentSuccess(comment);
                            tv_my_comment.setText(comment);
                        } else {
                            T.showShort("设置失败");
                        }
                    }

                });
    }

    private void changeMyCommentSuccess(String comment) {
        // Reads the user's own member row for this group from the database, sets the comment,
        // saves it, then puts that object into memberUsers in place of any entry with the same
        // user id.
        User user = HTDatabaseManager.getInstance().getGroupUser(groupId, HTApp.getInstance().getUserInfo().getUserId());
        user.setComment(comment);
        HTDatabaseManager.getInstance().saveGroupUser(user);
        for (int i = 0; i < memberUsers.size(); i++) {
            if (memberUsers.get(i).getUserId().equals(user.getUserId())) {
                memberUsers.set(i, user);
            }
        }
    }

}
