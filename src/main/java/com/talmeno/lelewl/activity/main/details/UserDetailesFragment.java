/*
 * Shows one user's profile, identified by the userId extra of the host activity's intent. A
 * locally stored contact is drawn at once, and then the presenter is asked to refresh; it reports
 * back through showUi, the dialog methods and onRefreshFailed. showUi decides which button is
 * visible: the chat button for friends, the add button for other users, and neither for the
 * current user. The presenter is not created here, so setPresenter must be called before
 * onCreateView, which already uses it.
 */
package com.talmeno.lelewl.activity.main.details;

import com.talmeno.lelewl.activity.chat.ChatActivity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.business.HTMessageUtils;

/**
 * 用户详情：资料来自服务器；好友可发消息，非好友可申请加为好友
 */
public class UserDetailesFragment extends Fragment implements UserDetailsView, View.OnClickListener {

    /**
     * Supplied through setPresenter; onCreateView, showUi and onDestroy all call it.
     */
    private UserDetailsPrester presenter;
    private String userId;
    /**
     * The last profile passed to showUi; it stays null until the first one arrives.
     */
    private User user;
    private ProgressDialog dialog;
    private ImageView iv_avatar;
    private TextView tv_name, tv_comment, tv_fxid, tv_region, tv_sign;
    private Button btn_msg, btn_add;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_fxid = (TextView) view.findViewById(R.id.tv_fxid);
        tv_region = (TextView) view.findViewById(R.id.tv_region);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        btn_msg = (Button) view.findViewById(R.id.btn_msg);
        btn_add = (Button) view.findViewById(R.id.btn_add);
        btn_msg.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        // Read from the activity's intent, not from fragment arguments.
        userId = getActivity().getIntent().getStringExtra("userId");
        // 本地有（好友）先显示本地资料
        User local = HTClient.getInstance().getContactManager().getContact(userId);
        if (local != null) {
            showUi(local);
        }
        // The second argument tells the presenter whether a local contact was found for this id.
        presenter.refreshInfo(userId, local != null);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_msg:
                startActivity(new Intent(getActivity(), ChatActivity.class)
                        .putExtra("userId", userId));
                break;
            case R.id.btn_add:
                sendFriendRequest();
                break;
        }
    }

    /**
     * 发送好友申请（命令消息 syscmd_add_friend）
     */
    private void sendFriendRequest() {
        // Builds a command message whose body is a JSON object with the action syscmd_add_friend
        // and a data object holding a reason, and sends it to userId through the chat manager; the
        // callbacks only show a toast.
        JSONObject data = new JSONObject();
        // The reason is a fixed phrase followed by the current user's nickname, read from the
        // app's stored user info.
        data.put("reason", "我是" + HTApp.getInstance().getUserInfo().getNick());
        JSONObject body = new JSONObject();
        body.put("action", "syscmd_add_friend");
        body.put("data", data);
        CmdMessage message = HTMessageUtils.createBaseCmdMessage();
        message.setTo(userId);
        message.setBody(body.toJSONString());
        HTClient.getInstance().getHTChatManager().sendCmdMessage(message, new HTChatManager.HTMessageCallBack() {
            @Override
            public void onSuccess(HTMessage msg) {
                T.showShort("好友申请已发送");
            }

            @Override
            public void onFailure(HTMessage msg) {
                T.showShort("发送失败");
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    @Override
    public void setPresenter(UserDetailsPrester presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getBaseContext() {
        return getContext();
    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public User getUserInfo() {
        return user;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void showUi(User user) {
        // Kept so that getUserInfo returns what is on screen.
        this.user = user;
        tv_name.setText(user.getNick());
        tv_comment.setText(user.getComment());
        // Falls back to the user id when no fxid is set.
        tv_fxid.setText(user.getFxid() == null ? user.getUserId() : user.getFxid());
        // A missing province or city becomes an empty string, so when both are missing the text is
        // a single space.
        tv_region.setText((user.getProvince() == null ? "" : user.getProvince()) + " "
                + (user.getCity() == null ? "" : user.getCity()));
        tv_sign.setText(user.getSign());
        String avatar = user.getAvatar();
        // Uses the same relative-path rule as the contact list: a non-empty avatar that does not
        // start with http gets a fixed host prefix.
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
            avatar = "http://avatar.example/" + avatar;
        }
        Glide.with(this).load(avatar).placeholder(R.drawable.default_avatar).into(iv_avatar);
        // Both checks use the id from the intent, not the stored user; when me is true both
        // buttons are hidden, whatever isFriend returns.
        boolean me = presenter.isMe(userId);
        boolean friend = presenter.isFriend(userId);
        btn_msg.setVisibility(!me && friend ? View.VISIBLE : View.GONE);
        btn_add.setVisibility(!me && !friend ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefreshSuccess(String filename) {
    }

    @Override
    public void onRefreshFailed(String msg) {
        T.showShort(msg);
    }

    @Override
    public void showDialog() {
        // Each call creates a new dialog and replaces the field, so hintDialog dismisses only the
        // latest one.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
    }

    @Override
    public void hintDialog() {
        // The guard covers a hintDialog call before any showDialog, which can happen because
        // onDestroy calls it unconditionally.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void ChangeCommentSuccess(String name) {
        // Only the text view changes; the stored user keeps its old comment.
        tv_comment.setText(name);
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog first, then lets the presenter release this view.
        hintDialog();
        presenter.onDestory();
        super.onDestroy();
    }
}
