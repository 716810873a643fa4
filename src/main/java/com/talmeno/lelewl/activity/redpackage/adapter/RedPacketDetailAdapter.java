/*
 * Feeds a list view with one row per red packet claim: claimer name, formatted time, and an amount
 * whose unit depends on the packet type.
 */
package com.talmeno.lelewl.activity.redpackage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.redpackage.model.RedDetailInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;

import java.util.List;

/**
 * 红包领取记录：领取人、时间、金额（type 1 为元，其它为智慧豆）
 */
public class RedPacketDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<RedDetailInfo.DataBean.RecordlistBean> mData;
    private int type;

    public RedPacketDetailAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference and replaced as a whole, and the view refreshes at once.
     */
    public void setData(List<RedDetailInfo.DataBean.RecordlistBean> data, int type) {
        this.mData = data;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setData ran with a non-null list; until then getCount reports 0, so the list
        // view does not ask.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field is overwritten below, so no old text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jrmf_rp_item_rp_detail, parent, false);
        }
        RedDetailInfo.DataBean.RecordlistBean record = mData.get(position);
        // 本地有资料的显示昵称，否则显示 id
        User user = HTClient.getInstance().getHtModel().getUserInfoInLocal(record.getUserid());
        // Falls back to the raw user id when no local profile or nickname is stored.
        String name = user == null || user.getNick() == null ? record.getUserid() : user.getNick();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(record.getCreateTimeFmt());
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(record.getMoney() + (type == 1 ? "元" : "智慧豆"));
        return convertView;
    }
}
