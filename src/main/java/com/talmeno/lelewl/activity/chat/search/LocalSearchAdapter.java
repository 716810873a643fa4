/*
 * List adapter for local search results, one user per row. setData swaps in the caller's list and
 * redraws. Each row reuses the contact-list layout with its letter header hidden, shows the user's
 * comment or, when that is empty, the nick, and loads the avatar with Glide over a default
 * placeholder. Subclasses can override newRow to supply a different row.
 */
package com.talmeno.lelewl.activity.chat.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索结果的用户列表：头像与昵称（有备注显示备注）
 */
public class LocalSearchAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * Starts empty, so getCount is 0 before setData; setData keeps a reference to the caller's
     * list, not a copy.
     */
    private List<User> users = new ArrayList<>();

    public LocalSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 一行：通讯录的行，去掉字母标题
     */
    protected View newRow(ViewGroup parent) {
        // Hiding tv_header here matters because getView never touches it, so an overriding newRow
        // must handle the header itself.
        View row = LayoutInflater.from(context).inflate(R.layout.item_contact_list, parent, false);
        row.findViewById(R.id.tv_header).setVisibility(View.GONE);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newRow(parent);
        }
        User user = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(user.getComment()) ? user.getNick() : user.getComment());
        String avatar = user.getAvatar();
        // Relative avatar names get a fixed host prefix; values starting with http pass through
        // unchanged.
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
            avatar = "http://avatar.example/" + avatar;
        }
        Glide.with(context).load(avatar).placeholder(R.drawable.default_user_avatar)
                .into((ImageView) convertView.findViewById(R.id.iv_avatar));
        return convertView;
    }
}
