/*
 * Lists saved payment accounts for a ListView-style widget: setData replaces the list and
 * refreshes, and getView fills a recycled row with the account's address, a type label and a
 * masked account number. One delete listener, if set, is shared by every row; each row stores its
 * position as the delete button's tag so the listener can tell which entry was tapped. With ishide
 * equal to 1 the delete button is hidden.
 */
package com.talmeno.lelewl.activity.main.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.bean.PayAccountListInfo;

import java.util.List;

public class PayAccountAdapter extends BaseAdapter {


    private Context mContext;
    private List<PayAccountListInfo.DataBean.ListBean> mData;
    private View.OnClickListener mDeleteOnClickListener;
    /**
     * Indexed by getCardMessageType, so that value is expected to be 0, 1 or 2.
     */
    private String[] type = new String[]{"支付宝", "银行卡", "信用卡"};

    private int ishide;

    public PayAccountAdapter(Context context, int ishide) {
        mContext = context;
        this.ishide = ishide;
    }

    public void setDeleteOnClickListener(View.OnClickListener listener) {
        mDeleteOnClickListener = listener;
    }

    public void setData(List<PayAccountListInfo.DataBean.ListBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused; the ViewHolder kept in the view's tag saves
        // repeating findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_account, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayAccountListInfo.DataBean.ListBean listBean = mData.get(position);

        holder.tv_name.setText(listBean.getCardMessageAddress());
        holder.tv_type.setText(type[listBean.getCardMessageType()]);
        String cardMessageNo = listBean.getCardMessageNo();
        // Type 0 keeps the first three and last four characters, so "13812345678" becomes "138
        // ****  5678"; other types keep only the last four, so "6222000011112222" becomes "  ****
        // ****    ****  2222". A value of four characters or fewer is shown unchanged.
        if (listBean.getCardMessageType() == 0) {
            if (cardMessageNo.length() > 4)
                cardMessageNo = cardMessageNo.substring(0, 3)
                        + "  ****  " + cardMessageNo.substring(cardMessageNo.length() - 4);
        } else {
            if (cardMessageNo.length() > 4)
                cardMessageNo = "  ****    ****    ****  " + cardMessageNo.substring(cardMessageNo.length() - 4);
        }
        holder.tv_account.setText(cardMessageNo);
        if (ishide == 1) {
            holder.iv_delete.setVisibility(View.GONE);
        }
        if (mDeleteOnClickListener != null){
            holder.iv_delete.setTag(position);
            holder.iv_delete.setOnClickListener(mDeleteOnClickListener);
        }
        return convertView;
    }

    class ViewHolder{
        private TextView tv_name;
        private TextView tv_type;
        private TextView tv_account;
        private ImageView iv_delete;

        public ViewHolder(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            tv_account = (TextView) convertView.findViewById(R.id.tv_account);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        }

        private ImageView iv_icon;
    }
}
