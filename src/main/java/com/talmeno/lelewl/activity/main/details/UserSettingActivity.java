/*
 * Shows the settings screen for one contact and sends each change to the server or chat SDK before
 * recording it locally. The contact arrives as a JSON "userInfo" extra or, failing that, as a
 * "userId" looked up in the local model; without either the screen closes. Two switches send
 * circle visibility flags through CirclePermissionApi, and a third adds the contact to or removes
 * it from the blacklist through EMClient. The delete button sends a delete command message. A note
 * is edited in InputActivity and comes back through onActivityResult before SetFriendCommentApi
 * saves it.
 */
package com.talmeno.lelewl.activity.main.details;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.CirclePermissionApi;
import com.talmeno.api.network.contact.SetFriendCommentApi;
import com.talmeno.api.response.contact.SetFriendCommmentResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.base.InputActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.SwitchButton;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTMessageUtils;

/**
 * One listener handles clicks for all five controls; setListener must run after initView, because
 * it reads the view fields that initView fills.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout rl_beizhu;
    /**
     * Request code that ties the InputActivity launch to its result; both startActivityForResult
     * and onActivityResult read this field.
     */
    private int REQUST_CHANGE_COMMENT_CODE = 1;
    private SwitchButton switch_wode;
    private SwitchButton switch_tade;
    private SwitchButton switch_heimingdan;//拉黑
    private Button bt_delete;
    /**
     * Set only when there is no "userInfo" JSON extra; otherwise it stays null.
     */
    private String friendUserId;
    /**
     * The contact being edited; the click handlers and network callbacks read and update it, and
     * it is saved back to the contact store after each successful change.
     */
    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitle("资料设置");
        setTitleCenter();
        // The finish() inside getUserInfo does not stop onCreate, so the null check below is what
        // keeps initView and setView from using a missing contact.
        getUserInfo();
        if (userInfo == null) {
            return;
        }
        initView();
        setView();
        setListener();

    }

    /**
     * Any nonzero flag opens its switch, so 0 means off and every other value means on. The
     * blacklist switch instead follows the local model's black-user list, not a field of the User.
     */
    private void setView() {
        int myCircleAvailable = userInfo.getMyCircleAvailable();
        int himCircleAvailable = userInfo.getHimCircleAvailable();
        if (myCircleAvailable == 0) {
            switch_wode.closeSwitch();
        } else {
            switch_wode.openSwitch();
        }
        if (himCircleAvailable == 0) {
            switch_tade.closeSwitch();
        } else {
            switch_tade.openSwitch();
        }
        String userId = userInfo.getUserId();
        if (HTClient.getInstance().getHtModel().isExistBlackUser(userId)) {
            switch_heimingdan.openSwitch();
        } else {
            switch_heimingdan.closeSwitch();
        }

    }



    private void getUserInfo() {


        // The JSON extra takes priority; the "userId" extra is read only when the JSON extra is
        // null or empty.
        String userInfojson = getIntent().getStringExtra("userInfo");
        if (TextUtils.isEmpty(userInfojson)) {
            //由userId传递而来
            friendUserId = getIntent().getStringExtra("userId");
            if (!TextUtils.isEmpty(friendUserId)) {
                userInfo = HTClient.getInstance().getHtModel().getUserInfoInLocal(friendUserId);
            }
        } else {
            // Parsed from the JSON extra; if parsing gives null, the check below closes the
            // screen.
            userInfo = JSON.parseObject(userInfojson, User.class);
        }
        if (userInfo == null) {
            // finish only schedules the close, so callers must still check userInfo themselves.
            finish();
            return;
        }

    }

    private void setListener() {
        rl_beizhu.setOnClickListener(this);
        switch_wode.setOnClickListener(this);
        switch_tade.setOnClickListener(this);
        switch_heimingdan.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
    }

    private void initView() {
        rl_beizhu = (RelativeLayout) findViewById(R.id.rl_beizhu);
        switch_wode = (SwitchButton) findViewById(R.id.switch_wode);
        switch_tade = (SwitchButton) findViewById(R.id.switch_tade);
        switch_heimingdan = (SwitchButton) findViewById(R.id.switch_heimingdan);
        bt_delete = (Button) findViewById(R.id.bt_delete);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_beizhu:
                // Opens the text editor with the current note filled in; the edited text returns
                // to onActivityResult under the matching request code.
                startActivityForResult(new Intent(this, InputActivity.class).putExtra("title", "设置备注").
                        putExtra("default", userInfo.getComment()), REQUST_CHANGE_COMMENT_CODE);
                break;
            case R.id.switch_wode:
                // The circle switches flip on screen at once and then send the new state; type 0
                // is this user's own setting and type 1 the other side's. Example: tapping
                // switch_tade while it is open closes it and calls circlePermission(1, 0).
                if (switch_wode.isSwitchOpen()) {
                    switch_wode.closeSwitch();
                    circlePermission(0, 0);

                } else {
                    switch_wode.openSwitch();
                    circlePermission(0, 1);
                }
                break;
            case R.id.switch_tade:
                if (switch_tade.isSwitchOpen()) {
                    switch_tade.closeSwitch();
                    circlePermission(1, 0);
                } else {
                    switch_tade.openSwitch();
                    circlePermission(1, 1);
                }
                break;
            case R.id.switch_heimingdan:
                // Unlike the circle switches, the blacklist switch is not flipped here; it changes
                // only in the success callbacks, so a failed call leaves it as it was.
                if (switch_heimingdan.isSwitchOpen()) {
                    removeBlackUser(userInfo.getUserId());
                } else {
                    addBlackUser(userInfo.getUserId());
                }
                break;
            case R.id.bt_delete:
                deleteContact(userInfo);
                break;
        }
    }

    private void addBlackUser(final String userid) {
        EMClient.getInstance().contactManager().aysncAddUserToBlackList(userid, true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // runOnUiThread moves the view change and the local save onto the main thread; the
                // switch opens and the id is stored locally only after the SDK reports success.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch_heimingdan.openSwitch();
                        HTClient.getInstance().getHtModel().saveBlackUser(userid);
                    }
                });
            }

            @Override
            public void onError(int i, final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the SDK's error text; the switch and the local list stay as they
                        // were.
                        T.showShort(s);
                    }
                });


            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void removeBlackUser(final String userid) {
        EMClient.getInstance().contactManager().aysncRemoveUserFromBlackList(userid, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Mirrors addBlackUser: the switch closes and the local record is deleted only on
                // success.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch_heimingdan.closeSwitch();
                        HTClient.getInstance().getHtModel().deleteBlackUser(userid);
                    }
                });

            }

            @Override
            public void onError(int i, final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(s);
                    }
                });

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

    }

    /**
     * type picks the field (0 updates myCircleAvailable, any other value himCircleAvailable), and
     * circleavailable is the 0 or 1 that is sent and stored. The request carries the signed-in
     * user's id and token plus the contact's id.
     */
    private void circlePermission(final int type, final int circleavailable) {
        TaskExecuter.execute(new CirclePermissionApi(HTApp.getInstance().getUserInfo().getUserId(),
                HTApp.getInstance().getUserInfo().getTokenid(), userInfo.getUserId(), type, circleavailable), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int code, Object response) {
                // The User is updated and saved only when the response code equals
                // HTAction.HTTP_CODE_SUCCESS; otherwise the server's message is shown.
                CodeInfo responseInfo = (CodeInfo) response;
                if (responseInfo.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                    if (type == 0) {
                        userInfo.setMyCircleAvailable(circleavailable);
                    } else {
                        userInfo.setHimCircleAvailable(circleavailable);
                    }

                    // Persists the updated contact through ContactsManager.
                    ContactsManager.getInstance().saveContact(userInfo);

                } else {
                    T.showShort(responseInfo.getResponseMessage());
                }

            }
        });
    }
    /**
     * Shows a progress dialog and sends the delete command. Only on success does it remove the
     * contact from the in-memory map, post the change and close the screen; on failure the dialog
     * closes with an error toast and the screen stays open.
     */
    private void deleteContact(final User user) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.deleting));
        // Touching outside does not dismiss the dialog, so only the callbacks below close it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        sendDeleteCmd(user, new HTChatManager.HTMessageCallBack() {
            @Override
            public void onFailure(HTMessage message) {
                pd.dismiss();
                T.showShort(getResources().getString(R.string.Delete_failed));
            }

            @Override
            public void onSuccess(HTMessage message) {
                pd.dismiss();
                T.showShort(getResources().getString(R.string.delete_sucess));
                // 与通讯录页的删除相同：从联系人表移除，通讯录页重新载入
                ContactsManager.getInstance().getContactMap().remove(user.getUserId());
                // Posted after the map removal, so listeners see the contact already gone.
                EventBusUtil.sendEvent(new UIMessageEvent("ui_contact_changed", null));
                finish();

            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * 删除好友
     */
    private void sendDeleteCmd(User user, HTChatManager.HTMessageCallBack callBack) {
        // Builds a command whose body is {"action":"syscmd_contact_delete","data":{"userId":<own
        // user id>}}. It is sent from the signed-in user's fxid to the contact's user id as a
        // single chat, and the callback receives the result of the send.
        LocalUserInfo localUserInfo = HTApp.getInstance().getUserInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "syscmd_contact_delete");
        JSONObject jsonData = new JSONObject();
        jsonData.put("userId", localUserInfo.getUserId());
        jsonObject.put("data", jsonData);

        CmdMessage cmdMessage = HTMessageUtils.createBaseCmdMessage();
        // The sender field uses getFxid while the payload uses getUserId; both come from the same
        // LocalUserInfo.
        cmdMessage.setFrom(HTApp.getInstance().getUserInfo().getFxid());
        cmdMessage.setTo(user.getUserId());
        cmdMessage.setBody(jsonObject.toJSONString());
        // The chat type is sent as the enum's ordinal number.
        cmdMessage.setChatType(HTMessage.ChatType.SingleChat.ordinal());
        HTClient.getInstance().getHTChatManager().sendCmdMessage(cmdMessage, callBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled editor or a different request code leaves the note
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUST_CHANGE_COMMENT_CODE) {
            // The edited note comes back under the "value" extra.
            final String comment = data.getStringExtra("value");
            changeComment(userInfo.getUserId(), comment);
        }
    }

    /** 修改备注
     */
    private void changeComment(final String userId, final String comment) {
        // Sends the new note with the signed-in user's id and token. The local User changes only
        // if the response code is success; otherwise a failure toast appears.
        TaskExecuter.execute(new SetFriendCommentApi(
                        HTApp.getInstance().getUserInfo().getUserId(),
                        HTApp.getInstance().getUserInfo().getTokenid(), userId, comment),
                new HttpAbstractTask.OnResponseCallback() {
                    @Override
                    public void onResponse(int code, Object response) {
                        SetFriendCommmentResponse responseInfo = (SetFriendCommmentResponse) response;
                        if (responseInfo.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                            ChangeCommentSuccess(comment);

                        } else {
                            T.showShort("设置失败");
                        }
                    }
                });
    }

    /** 修改备注成功
     */
    private void ChangeCommentSuccess(String comment) {
        // Runs only after the server accepted the note; updates the in-memory contact and saves it
        // through the SDK's contact manager.
        this.userInfo.setComment(comment);
        HTClient.getInstance().getContactManager().saveContact(userInfo);

    }
}
