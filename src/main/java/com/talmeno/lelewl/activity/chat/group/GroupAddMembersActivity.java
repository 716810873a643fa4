/*
 * Lets the user pick contacts from the local contact map for a group, in one of two modes set by
 * the launching intent. With a userId extra, that contact starts checked and cannot be unchecked,
 * and confirming creates a group from the checked ids. The new group is then fetched and stored
 * locally on a pool thread before its chat opens. With a groupId extra, people already in that
 * group are left out of the list, and confirming adds the checked ids to the group and returns
 * RESULT_OK. The checked list is shared by the row adapter, the click listener and save, so the
 * adapter is redrawn after every change.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.manager.GroupManager;
import com.talmeno.sdk.model.HTMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 选好友：带 userId 时与该好友（已选定）一起建群，建好后进入群聊；带 groupId 时把选中的好友加入该群，返回 RESULT_OK
 */
public class GroupAddMembersActivity extends BaseActivity {
    /**
     * Set only in create mode; it is the friend who started the flow and the one id a click cannot
     * remove.
     */
    private String userId;
    /**
     * Target group in add mode; save also uses it to choose between adding members and creating a
     * group.
     */
    private String groupId;
    /**
     * Rows of the list, in the contact map's iteration order, without the excluded ids.
     */
    private final List<User> contacts = new ArrayList<>();
    /**
     * Selected user ids; a click either removes or adds one id, so it holds no duplicates.
     */
    private final List<String> checked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        setTitle(getString(R.string.choose_contacts));
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
        // In add mode this holds the ids already in the group, so they cannot be picked again; in
        // create mode it stays empty.
        List<String> excluded = new ArrayList<>();
        if (userId != null) {
            checked.add(userId);
        } else {
            for (User member : HTClient.getInstance().getGroupManager().getAllGroupMemebersLocal(groupId)) {
                excluded.add(member.getUserId());
            }
        }
        for (User user : HTClient.getInstance().getContactManager().getContactMap().values()) {
            if (!excluded.contains(user.getUserId())) {
                contacts.add(user);
            }
        }
        final ListView list = (ListView) findViewById(R.id.list);
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() {
                return contacts.size();
            }

            public Object getItem(int position) {
                return contacts.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(GroupAddMembersActivity.this).inflate(R.layout.item_forward_group, parent, false);
                }
                User user = contacts.get(position);
                ((TextView) view.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(user.getNick()) ? user.getUserId() : user.getNick());
                ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(checked.contains(user.getUserId()));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String id2 = contacts.get(position).getUserId();
                // 建群时发起的好友不能取消
                if (checked.contains(id2)) {
                    if (!id2.equals(userId)) {
                        checked.remove(id2);
                    }
                } else {
                    checked.add(id2);
                }
                // Redraws every row so each checkbox matches the checked list again.
                adapter.notifyDataSetChanged();
            }
        });
        showRightTextView(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Create mode needs the locked friend plus at least one more, so checked = [friend] has
        // size 1 and is refused; add mode needs at least one id.
        if (checked.isEmpty() || (userId != null && checked.size() < 2)) {
            T.showShort(R.string.choose_contacts);
            return;
        }
        GroupManager groupManager = HTClient.getInstance().getGroupManager();
        // With a groupId the checked ids are added to that group, and the method returns before
        // the create branch.
        if (groupId != null) {
            groupManager.addMembers(checked, groupId, new GroupManager.CallBack() {
                @Override
                public void onSuccess(String value) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    T.showShort(error);
                }
            });
            return;
        }
        groupManager.createGroup(checked, "0", "0", new GroupManager.CallBack() {
            @Override
            public void onSuccess(final String newGroupId) {
                // 群主本人不会收到入群通知：从服务器取群和成员存到本地，再进入群聊
                ThreadUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        HTGroup group = HTClient.getInstance().getGroupManager().getGroupAllScope(newGroupId);
                        // If the group cannot be fetched, nothing is saved locally, but the chat
                        // still opens with the new id.
                        if (group != null) {
                            // An imIn value of 1 is what GroupListActivity filters on, so the new
                            // group shows up there.
                            group.setImIn(1);
                            HTClient.getInstance().getGroupManager().saveGroup(group);
                            HTClient.getInstance().getGroupManager().refreshGroupMemebersFromServer(newGroupId);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The group id goes under the userId key with the GroupChat
                                // ordinal as chatType, the same extras GroupListActivity uses.
                                startActivity(new Intent(GroupAddMembersActivity.this, ChatActivity.class)
                                        .putExtra("userId", newGroupId)
                                        .putExtra("chatType", HTMessage.ChatType.GroupChat.ordinal()));
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                T.showShort(error);
            }
        });
    }
}
