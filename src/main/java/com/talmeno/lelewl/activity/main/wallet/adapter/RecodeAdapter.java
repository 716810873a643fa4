/*
 * Binds transaction records to RecyclerView rows, with the layout of each row chosen by the mType
 * given to the constructor. Types 0 to 2 show a remark-based icon and title and sign the amount by
 * the record's reType; type 3 shows every row as an outgoing transfer; type 4 shows red-packet
 * rows whose title and sign depend on the record's own type. Across the modes a record field picks
 * between the rmb and jifen unit icons, credits are drawn in amber with a plus and debits in dark
 * grey with a minus. setData swaps the whole list and redraws.
 */
package com.talmeno.lelewl.activity.main.wallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.bean.RecodeInfo;

import java.util.List;

public class RecodeAdapter extends RecyclerView.Adapter<RecodeAdapter.ViewHolder> {

    private Context mContext;
    private List<RecodeInfo.DataBean.ListBean> mData;
    private int mType;


    public RecodeAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void setData(List<RecodeInfo.DataBean.ListBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_recode, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecodeInfo.DataBean.ListBean listBean = mData.get(position);
        String remark = listBean.getRemark();

        if (mType == 0 || mType == 1 || mType == 2) {
            int type = listBean.getType();
            // The icon is looked up from the original remark before the rename below, so a "收益"
            // record still gets the shou_yi icon while its title reads "福利".
            int icon = getIcon(remark, type);
            holder.iv_icon.setImageResource(icon);

            if (!TextUtils.isEmpty(remark) && remark.equals("收益")) {
                remark = "福利";
            }
            holder.tv_title.setText(remark);
            holder.tv_date.setText(listBean.getCreateTimeFmt());
            int reType = listBean.getReType();

            // Type 0 amounts carry the rmb icon and any other type the jifen icon, but both read
            // getMoney; reType 0 is a credit and 1 a debit, and any other reType sets neither the
            // unit icon nor the amount.
            if (type == 0) {
                switch (reType) {
                    case 0:
                        holder.iv_type.setImageResource(R.drawable.rmb);
                        holder.tv_money.setText("+" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(231, 168, 47));
                        break;
                    case 1:
                        holder.iv_type.setImageResource(R.drawable.rmb);
                        holder.tv_money.setText("-" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(42, 42, 42));
                        break;
                }
            }else {
                switch (reType) {
                    case 0:
                        holder.iv_type.setImageResource(R.drawable.jifen);
                        holder.tv_money.setText("+" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(231, 168, 47));
                        break;
                    case 1:
                        holder.iv_type.setImageResource(R.drawable.jifen);
                        holder.tv_money.setText("-" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(42, 42, 42));
                        break;
                }
            }

        }else if (mType == 3) {
            // Shifted so a stored type of 1 becomes 0: that case shows getMoney with the rmb icon,
            // and every other stored type shows getBean with the jifen icon. Both branches show
            // the amount as outgoing, with a minus sign.
            int type = listBean.getType() - 1;

            holder.iv_icon.setImageResource(R.drawable.zhuan_zhang);
            holder.tv_title.setText("转账");
            holder.tv_date.setText(listBean.getCreateTimeFmt());
            if (type == 0) {
                holder.iv_type.setImageResource(R.drawable.rmb);
                holder.tv_money.setText("-" + listBean.getMoney());
                holder.tv_money.setTextColor(Color.rgb(42, 42, 42));
            } else {
                holder.iv_type.setImageResource(R.drawable.jifen);
                holder.tv_money.setText("-" + listBean.getBean());
                holder.tv_money.setTextColor(Color.rgb(42, 42, 42));
            }
        } else if (mType == 4) {
            int redtype = listBean.getRedtype();
            int type = listBean.getType();

            holder.iv_icon.setImageResource(R.drawable.hong_bao);
            // A default title, overwritten below for types 0, 1 and 2; any other type keeps it.
            holder.tv_title.setText("红包");
            holder.tv_date.setText(listBean.getCreateTimeFmt());
            // Redtype 1 reads getMoney with the rmb icon and any other redtype reads getBean with
            // the jifen icon; within each, type 0 is shown as a debit and types 1 and 2 as
            // credits.
            if (redtype == 1) {
                switch (type) {
                    case 0:
                        holder.tv_title.setText("发红包");
                        holder.iv_type.setImageResource(R.drawable.rmb);
                        holder.tv_money.setText("-" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(42, 42, 42));
                        break;
                    case 1:
                        holder.tv_title.setText("抢红包");
                        holder.iv_type.setImageResource(R.drawable.rmb);
                        holder.tv_money.setText("+" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(231, 168, 47));
                        break;
                    case 2:
                        holder.tv_title.setText("红包余额返回");
                        holder.iv_type.setImageResource(R.drawable.rmb);
                        holder.tv_money.setText("+" + listBean.getMoney());
                        holder.tv_money.setTextColor(Color.rgb(231, 168, 47));
                        break;
                }
            }else {
                switch (type) {
                    case 0:
                        holder.tv_title.setText("发红包");
                        holder.iv_type.setImageResource(R.drawable.jifen);
                        holder.tv_money.setText("-" + listBean.getBean());
                        holder.tv_money.setTextColor(Color.rgb(42, 42, 42));
                        break;
                    case 1:
                        holder.tv_title.setText("抢红包");
                        holder.iv_type.setImageResource(R.drawable.jifen);
                        holder.tv_money.setText("+" + listBean.getBean());
                        holder.tv_money.setTextColor(Color.rgb(231, 168, 47));
                        break;
                    case 2:
                        holder.tv_title.setText("红包余额返回");
                        holder.iv_type.setImageResource(R.drawable.jifen);
                        holder.tv_money.setText("+" + listBean.getBean());
                        holder.tv_money.setTextColor(Color.rgb(231, 168, 47));
                        break;
                }
            }
        }

    }

    // Maps a record's remark (and money type) to its icon
    public int getIcon(String remark, int type) {
        // Stays 0 when neither the switch nor the check after it matches, so the row gets no icon
        // resource.
        int image = 0;
        // A null remark gets no icon (a switch on a null String would throw).
        if (remark == null) return image;
        switch (remark) {
            case "充值":
                // A top-up of type 0 gets chong_zhi, any other type the ji_fen icon.
                if (type == 0)
                    image = R.drawable.chong_zhi;
                else
                    image = R.drawable.ji_fen;
                break;
            case "余额充值积分":
                image = R.drawable.ji_fen;
                break;
            case "转账":
                image = R.drawable.zhuan_zhang;
                break;
            case "收益":
                image = R.drawable.shou_yi;
                break;
            case "消费":
                image = R.drawable.jiao_yi;
                break;
            // The withdrawal and its rejection share the yu_e icon.
            case "提现驳回":
            case "提现":
                image = R.drawable.yu_e;
                break;
            case "领红包":
            case "发红包":
            case "红包余额返回":
                image = R.drawable.hong_bao;
                break;
        }
        // Checked after the switch so it wins over it: a remark that merely contains "收益", not
        // only the exact word, also gets shou_yi.
        if (remark.contains("收益"))
            image = R.drawable.shou_yi;
        return image;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setData supplies a list, so onBindViewHolder is not called while mData
        // is null.
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        ImageView iv_type;
        TextView tv_title;
        TextView tv_type;
        TextView tv_date;
        TextView tv_money;


        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
