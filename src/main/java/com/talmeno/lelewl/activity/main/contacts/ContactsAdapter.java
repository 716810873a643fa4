/*
 * Renders each User as a row with an optional letter header, a display name and an avatar, and
 * builds section data from the users' initial letters for a letter index. getSections rebuilds the
 * section lists from scratch on every call, and both position lookups call it first, so they
 * always match the current list contents. The grouping assumes that users with the same initial
 * letter sit next to each other.
 */
package com.talmeno.lelewl.activity.main.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表的适配器：持有传入的列表（不复制），按首字母分组，供 Sidebar 按字母定位
 */
public class ContactsAdapter extends ArrayAdapter<User> implements SectionIndexer {

    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionPositions = new ArrayList<>();

    public ContactsAdapter(Context context, List<User> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_list, parent, false);
        }
        User user = getItem(position);
        TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        // 每组第一个联系人显示字母标题
        String letter = user.getInitialLetter();
        // Compares only with the previous row, so a header appears at every change of letter; with
        // letters A, A, B the headers show at positions 0 and 2.
        if (position == 0 || !TextUtils.equals(letter, getItem(position - 1).getInitialLetter())) {
            tv_header.setVisibility(View.VISIBLE);
            tv_header.setText(letter);
        } else {
            tv_header.setVisibility(View.GONE);
        }
        // 有备注显示备注
        tv_name.setText(TextUtils.isEmpty(user.getComment()) ? user.getNick() : user.getComment());
        String avatar = user.getAvatar();
        // An avatar that does not start with http is treated as a relative path and gets a fixed
        // host prefix; an empty or null avatar is handed to Glide unchanged.
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
            avatar = "http://avatar.example/" + avatar;
        }
        Glide.with(getContext()).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_avatar).into(iv_avatar);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Clearing both lists together keeps them index-aligned, so entry i of each describes the
        // same group.
        sections.clear();
        sectionPositions.clear();
        for (int i = 0; i < getCount(); i++) {
            String letter = getItem(i).getInitialLetter();
            // Only the first user of each letter records a position; for letters A, A, B, D the
            // result is sections [A, B, D] and positions [0, 2, 3].
            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int section) {
        getSections();
        if (section < 0 || sectionPositions.isEmpty()) {
            return 0;
        }
        // An index past the last section is clamped to the last one, so with positions [0, 2, 3]
        // section 5 maps to position 3.
        return sectionPositions.get(Math.min(section, sectionPositions.size() - 1));
    }

    @Override
    public int getSectionForPosition(int position) {
        getSections();
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        // The letter is always among the freshly built sections, so indexOf finds it.
        return sections.indexOf(getItem(position).getInitialLetter());
    }
}
