package com.talmeno.lelewl.activity.setting;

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

/**
 * 文化圈权限名单（宫格）：头像与昵称
 */
public class SettingMomentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<User> users = new ArrayList<>();

    public SettingMomentAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<User> users) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_grid, parent, false);
        }
        User user = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(user.getComment()) ? user.getNick() : user.getComment());
        String avatar = user.getAvatar();
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
            avatar = "http://avatar.example/" + avatar;
        }
        Glide.with(context).load(avatar).placeholder(R.drawable.default_user_avatar)
                .into((ImageView) convertView.findViewById(R.id.iv_avatar));
        return convertView;
    }
}
