/*
 * Lists the groups the user is in and opens a group chat for the tapped one. Each onResume
 * rebuilds two parallel lists from the group manager, keeping only groups whose imIn is 1. groups
 * holds the models and names holds the labels bound to the ArrayAdapter, so list position i maps
 * to groups.get(i).
 */
package com.talmeno.lelewl.activity.chat.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.ChatActivity;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.HTGroup;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊：点一个群进入群聊
 */
public class GroupListActivity extends BaseActivity {
    /**
     * Parallel to names: the same index refers to the same group in both lists.
     */
    private final List<HTGroup> groups = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Wraps names itself, so refilling names and calling notifyDataSetChanged updates the list
     * without a new adapter.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        setTitle(getString(R.string.my_groups));
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HTGroup group = groups.get(position);
                // The group id is passed under the userId key, with the GroupChat ordinal as
                // chatType.
                startActivity(new Intent(GroupListActivity.this, ChatActivity.class)
                        .putExtra("userId", group.getGroupId())
                        .putExtra("groupName", group.getGroupName())
                        .putExtra("chatType", HTMessage.ChatType.GroupChat.ordinal()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared together so their indexes stay aligned; refilling on each resume
        // picks up groups that were created or changed while the screen was away.
        groups.clear();
        names.clear();
        for (HTGroup group : HTClient.getInstance().getGroupManager().getAllGroups()) {
            if (group.getImIn() == 1) {
                groups.add(group);
                // 没有群名时显示群号，同 ChatActivity 的标题
                names.add(TextUtils.isEmpty(group.getGroupName()) ? group.getGroupId() : group.getGroupName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
