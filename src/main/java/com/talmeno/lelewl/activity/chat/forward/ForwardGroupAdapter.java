/*
 * Shows groups with a checkbox for forwarding and keeps the checked state in a static map keyed by
 * row position. Other code reads that map through getIsSelected. Each new adapter replaces the
 * map, which drops the selections of an earlier adapter. setAllSelected writes one entry per group
 * and then refreshes the rows.
 */
package com.talmeno.lelewl.activity.chat.forward;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.HTGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发选群列表：勾选状态按位置记在静态表里（ForwardGroupActivity 读写它）
 */
public class ForwardGroupAdapter extends BaseAdapter {
    /**
     * Static and keyed by position, so an entry stays valid only while the groups list keeps its
     * order.
     */
    private static Map<Integer, Boolean> isSelected = new HashMap<>();
    private final Context context;
    private final List<HTGroup> groups;

    public ForwardGroupAdapter(Context context, List<HTGroup> groups) {
        this.context = context;
        this.groups = groups;
        isSelected = new HashMap<>();
    }

    /**
     * Returns the live map, not a copy; writes through it change what the rows show after the next
     * refresh.
     */
    public static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setAllSelected(boolean selected) {
        for (int i = 0; i < groups.size(); i++) {
            isSelected.put(i, selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public HTGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forward_group, parent, false);
        }
        // 没有群名时显示群号，同 ChatActivity 的标题
        HTGroup group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(group.getGroupName()) ? group.getGroupId() : group.getGroupName());
        // A position that has no entry is shown unchecked.
        Boolean selected = isSelected.get(position);
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(selected != null && selected);
        return convertView;
    }
}
