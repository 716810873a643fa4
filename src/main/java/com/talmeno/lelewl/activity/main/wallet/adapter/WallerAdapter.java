/*
 * Grid adapter for the wallet's service list. setData replaces the whole list and refreshes, and
 * each cell shows the item's name plus an icon Glide loads from its pic. Until setData runs, the
 * count is 0 and nothing is drawn.
 */
package com.talmeno.lelewl.activity.main.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.bean.ThirdServiceInfo;

import java.util.List;

/**
 * 钱包首页的第三方服务宫格：图标 + 名称
 */
public class WallerAdapter extends BaseAdapter {

    private Context mContext;
    private List<ThirdServiceInfo.ResponseDataBean.DataListBean> mData;

    public WallerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to it show on the next
     * refresh.
     */
    public void setData(List<ThirdServiceInfo.ResponseDataBean.DataListBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only after setData with a non-null list; positions stay below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and their child views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_service, parent, false);
        }
        ThirdServiceInfo.ResponseDataBean.DataListBean item = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        // Loading into a reused cell's icon replaces whatever request that ImageView had before.
        Glide.with(mContext).load(item.getPic()).into((ImageView) convertView.findViewById(R.id.iv_icon));
        return convertView;
    }
}
