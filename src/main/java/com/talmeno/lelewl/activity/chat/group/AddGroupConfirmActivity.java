/*
 * Shows a confirmation screen for joining the group whose id arrives as the "groupId" intent
 * extra. On create it reads that id and closes at once if it is empty, binds the views, then asks
 * the server for the group. When the group arrives, a pool thread refreshes its members and saves
 * it locally with the current user's membership flag. It then either opens group chat, if the user
 * is already in the group, or shows the group's id, name and member count. The confirm button acts
 * only after htGroup is loaded: it joins through the EMClient group manager, reports the join to
 * the server, then updates the local group and closes.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.contact.ApplyToGroupApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.TaskExecuter;

import java.util.List;

public class AddGroupConfirmActivity extends BaseActivity {




    /**
     * Set to the activity itself so the pool-thread Runnable in loadData can build the chat
     * Intent.
     */
    private Context context;

    /**
     * Used for the server lookup, the member refresh and the ApplyToGroupApi report, while the SDK
     * join uses htGroup's own id.
     */
    private String groupId;

    /**
     * Stays null until loadData's onTransObj sets it, so a tap on confirm before then does
     * nothing.
     */
    private HTGroup htGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_confirm);
        // initView must run before loadData, because the loaded group's details are written into
        // the TextViews that initView finds.
        initVar();
        initView();
        // 没有群号时 initVar 已关闭界面
        if (isFinishing()) {
            return;
        }
        loadData();
    }

    private void initVar(){
        context = this;
        // An absent extra gives null, which TextUtils.isEmpty treats like an empty string, so
        // either case closes the screen.
        groupId = getIntent().getStringExtra("groupId");
        if (TextUtils.isEmpty(groupId)){
            finish();
            return;
        }

    }

    private TextView tv_group_id;
    private TextView tv_group_name;
    private TextView tv_member_count;
    private Button btn_confirm;

    private void initView(){
        tv_group_id = (TextView)findViewById(R.id.tv_group_id);
        tv_group_name = (TextView)findViewById(R.id.tv_group_name);
        tv_member_count = (TextView)findViewById(R.id.tv_member_count);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded group the tap is ignored with no message.
                if(htGroup!=null){
                    //环信sdk申请加群
                    EMClient.getInstance().groupManager().asyncJoinGroup(htGroup.getGroupId(), new EMCallBack() {

                                // The server is told only after the SDK join succeeds, using the
                                // logged-in user's id and token.
                                @Override
                                public void onSuccess() {
                                    //通知服务器加群
                                    TaskExecuter.execute(
                                            new ApplyToGroupApi(HTApp.getInstance().getUserInfo().getUserId(),
                                                    HTApp.getInstance().getUserInfo().getTokenid(),
                                                    groupId),
                                            new HttpAbstractTask.OnResponseCallback() {
                                                @Override
                                                public void onResponse(int requestCode, Object response) {
                                                    // The cast assumes the task always hands back a
                                                    // NodeResponse.
                                                    NodeResponse r = (NodeResponse)response;
                                                    // Any code other than HTTP_CODE_SUCCESS shows the
                                                    // server's message and leaves the screen open, even
                                                    // though the SDK join has already gone through.
                                                    if (r.getResponseCode()==HTAction.HTTP_CODE_SUCCESS){
                                                        T.showShort("加入成功");
                                                        //刷新群成员
                                                        ThreadUtil.getThreadPool().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // This runs on a pool thread. If the group is not
                                                                // stored locally, the imIn update is skipped, but
                                                                // the member refresh still runs.
                                                                HTGroup g = HTClient.getInstance().getGroupManager()
                                                                        .getGroupAllScope(groupId);
                                                                if (g != null) {
                                                                    g.setImIn(1);
                                                                    //本地更新群信息数据
                                                                    HTClient.getInstance().getGroupManager().saveGroup(g);
                                                                }
                                                                HTClient.getInstance().getGroupManager()
                                                                        .refreshGroupMemebersFromServer(groupId);
                                                                //关闭当前界面
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        finish();
                                                                    }
                                                                });

                                                            }
                                                        });

                                                    }else{
                                                        T.showShort(r.getResponseMessage());
                                                    }
                                                }
                                            });

                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    // The SDK's message is appended to the failure text, and the
                                    // screen stays open for another try.
                                    T.showShort("加入失败,"+message);
                                }

                                @Override
                                public void onProgress(int progress, String status) {
                                    LogUtil.log("ddd",status);
                                }
                            });

                }
            }
        });

    }

    /**
     * Only onTransObj and onError do any work here; success and progress are empty because the
     * group arrives through onTransObj.
     */
    private void loadData(){
        //从服务器申请数据
        HTClient.getInstance().getGroupManager().getGroupFromServer(groupId,new HTClient.HTCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {
                // 服务器没有这个群：与空群同样提示并关闭
                onTransObj(null);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onTransObj(Object o) {
                //获取到群数据
                htGroup = (HTGroup)o;
                // A null group reaches this branch either from the server directly or from onError
                // passing null.
                if(htGroup==null){
                    T.showShort("群不存在或二维码过期");
                    AddGroupConfirmActivity.this.finish();
                    return;
                }
                //刷新群成员
                ThreadUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<User> members = HTClient.getInstance().getGroupManager().refreshGroupMemebersFromServer(groupId);
                        // The list is assumed to be non-null; an empty list gives a count of 0 and
                        // marks the user as not a member.
                        final int mCount = members.size();
                        // The loop compares each member's user id with the logged-in user's id and
                        // keeps going after a match; a single match is enough to set flag.
                        boolean flag = false;
                        for(User u:members){
                            if(u.getUserId().equals(HTApp.getInstance().getUserInfo().getUserId()))
                                flag = true;
                        }
                        //如果本人就在群内直接跳转聊天界面
                        if(flag){
                            // imIn is 1 for a member and 0 otherwise, and it is saved before the
                            // screen decides where to go.
                            htGroup.setImIn(1);
                        }else{
                            htGroup.setImIn(0);
                        }
                        //本地保存群
                        HTClient.getInstance().getGroupManager().saveGroup(htGroup);
                        if(flag){
                            // The group id is passed as "userId", and the chat type is passed as
                            // the GroupChat ordinal, so ChatActivity opens the group conversation.
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("userId", htGroup.getGroupId());
                            intent.putExtra("chatType", HTMessage.ChatType.GroupChat.ordinal());
                            startActivity(intent);
                            finish();
                        }else{
                            //显示群信息
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_group_id.setText("群号:"+htGroup.getGroupId());
                                    tv_group_name.setText(htGroup.getGroupName());
                                    // The count is concatenated into a String, so 12 shows as
                                    // "12". A bare int would call the setText overload that takes
                                    // a resource id.
                                    tv_member_count.setText(""+mCount);

                                }
                            });
                        }


                    }
                });




            }
        });
    }


}
