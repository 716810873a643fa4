/*
 * Adapter for the member grid on the group settings screen. Positions 0 to size-1 are members and
 * position size is the add tile; for the owner only, position size+1 is the delete tile. Tapping
 * the delete tile sets isInDeleteMode and redraws, which hides both action tiles. While that mode
 * is on, tapping any member other than the current user calls deleteMembers on the settings
 * activity instead of opening that user's details.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.model.User;

import java.util.List;

/**
 * 群设置的成员网格：成员之后是“+”（加人），群主还有“-”（进入删除模式，再点成员即移出群）
 */
public class GroupSetingsGridApdater extends BaseAdapter {
    private final ChatSettingGroupActivity context;
    private final List<User> members;
    private final boolean isOwner;
    /**
     * Public so the owning activity can read or reset it; within this adapter it is only ever set
     * to true.
     */
    public boolean isInDeleteMode;

    public GroupSetingsGridApdater(ChatSettingGroupActivity context, List<User> members, boolean isOwner) {
        this.context = context;
        this.members = members;
        this.isOwner = isOwner;
    }

    @Override
    public int getCount() {
        // Two extra tiles for the owner, one for others; for example 5 members give 7 cells for
        // the owner and 6 otherwise.
        return members.size() + (isOwner ? 2 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Action tiles have no data item, so they return null.
        return position < members.size() ? members.get(position) : null;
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
        ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        // Position equal to the member count is the add tile, which owners and other members both
        // get.
        if (position == members.size()) {
            // 加人
            iv_avatar.setImageResource(R.drawable.add_member);
            tv_name.setText("");
            // In delete mode the tile is made invisible rather than gone, so it keeps its grid
            // cell.
            convertView.setVisibility(isInDeleteMode ? View.INVISIBLE : View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add flow is handed to the settings activity.
                    context.startAddMembers();
                }
            });
            return convertView;
        }
        // Only reachable for the owner, because getCount adds this position only then.
        if (position == members.size() + 1) {
            // 删人（群主）
            iv_avatar.setImageResource(R.drawable.icon_delete);
            tv_name.setText("");
            convertView.setVisibility(isInDeleteMode ? View.INVISIBLE : View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInDeleteMode = true;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
        // Visibility is reset because a recycled view may come from a hidden action tile.
        convertView.setVisibility(View.VISIBLE);
        final User user = members.get(position);
        tv_name.setText(TextUtils.isEmpty(user.getNick()) ? user.getUserId() : user.getNick());
        String avatar = user.getAvatar();
        // Relative avatar names get the HTConstant.URL_AVATAR prefix; values starting with http
        // and empty values are passed on unchanged.
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
            avatar = HTConstant.URL_AVATAR + avatar;
        }
        Glide.with(context).load(avatar).placeholder(R.drawable.default_user_avatar).into(iv_avatar);
        // A new listener on each bind captures this row's user, so a recycled view never acts on
        // the user it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInDeleteMode) {
                    // 群主自己不能被移出
                    if (!user.getUserId().equals(HTApp.getInstance().getUserInfo().getUserId())) {
                        context.deleteMembers(user.getUserId());
                    }
                } else {
                    context.startActivity(new Intent(context, UserDetailsActivity.class).putExtra("userId", user.getUserId()));
                }
            }
        });
        return convertView;
    }
}
