/*
 * Lists DepositInfo.DataBean items, one row each, showing the product name, its rate as a
 * percentage and its term in days. setData swaps in the caller's list and redraws.
 */
package com.talmeno.lelewl.activity.main.fulebao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.fulebao.bean.DepositInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 福乐宝产品列表：名称、年化补贴率、锁定期
 */
public class FulebaoAdapter extends BaseAdapter {

    private Context mContext;
    private List<DepositInfo.DataBean> mData = new ArrayList<>();

    public FulebaoAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<DepositInfo.DataBean> data) {
        // The list is kept by reference, not copied, and must not be null, because getCount reads
        // its size.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fulebao, parent, false);
        }
        // Rows are recycled through convertView, so every field is set again for each position.
        DepositInfo.DataBean bean = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getDepositname());
        ((TextView) convertView.findViewById(R.id.tv_butielv)).setText(new DecimalFormat("0.##").format(bean.getInterestrate() * 100) + "%");
        ((TextView) convertView.findViewById(R.id.tv_suodingqi)).setText(bean.getRegulartime() + "天");
        return convertView;
    }
}
