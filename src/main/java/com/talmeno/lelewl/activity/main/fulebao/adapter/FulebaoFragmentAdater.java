/*
 * Binds a list of regular-deposit records to RecyclerView rows, each inflated from one item
 * layout, and lets the user cancel a record with an HTTP DELETE. The type given at construction
 * decides whether the cancel button shows and which subsidy label appears. setData stores the
 * caller's list and redraws. After a DELETE whose parsed status is 0, that record is removed from
 * the same list object and the rows are redrawn. The server's message is shown as a toast whatever
 * the status.
 */
package com.talmeno.lelewl.activity.main.fulebao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.fulebao.bean.RegularInfo;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.sdk.utils.GsonUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FulebaoFragmentAdater extends RecyclerView.Adapter<FulebaoFragmentAdater.ViewHolder> {

    private Context mContext;
    /**
     * Read on every bind: 0 shows the cancel button, 2 labels the subsidy as already paid, and any
     * other value gets neither.
     */
    private int mType;
    /**
     * Held by reference, not copied, so removals in the delete callback also change the caller's
     * list; null until setData is first called.
     */
    private List<RegularInfo.DataBean.ListBean> mData;

    public FulebaoFragmentAdater(Context context, int type) {
        mContext = context;
        mType = type;
    }

    /**
     * Replaces the whole list and redraws every row, with no diffing, so it suits both a first
     * page and an appended one.
     */
    public void setData(List<RegularInfo.DataBean.ListBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fulebao_2, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Both branches set visibility because holders are recycled, and a hidden button must
        // become visible again for type 0.
        if(mType == 0) {
            holder.bt_off.setVisibility(View.VISIBLE);
        }else{
            holder.bt_off.setVisibility(View.GONE);
        }

        if (mType == 2) {
            holder.tv_butie.setText("已补贴");
        } else {
            holder.tv_butie.setText("预期补贴");
        }

        // position comes from RecyclerView and stays below getItemCount, so it is a valid index
        // into mData at bind time.
        final RegularInfo.DataBean.ListBean bean = mData.get(position);
        holder.tv_name.setText(bean.getDepositname());
        // Both dates lose their time of day; a value that does not match the parse pattern shows
        // as an empty string.
        holder.tv_add_data.setText(StringDateToString(bean.getStartdate()));
        holder.tv_stop_data.setText(StringDateToString(bean.getExpirationdate()));
        // The rate is multiplied by 100 for display, so 0.5 shows as "50%".
        holder.tv_butielv.setText(new DecimalFormat("0.##").format(bean.getInterestrate() * 100) + "%");
        holder.tv_suodingqi.setText(bean.getRegulartime() + "天");
        holder.tv_yuqibutie.setText(bean.getInterest() + "元");
        holder.tv_money.setText(bean.getMoney() + "");
        // The listener is set again on each bind so that a recycled holder cancels the record now
        // shown, captured as bean.
        holder.bt_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchased record id goes in the path and the current user's id goes in the
                // query string.
                String url = String.format("https://api.service.example/finacing/regular/regular/%s?userid=%s",
                        bean.getPurchasedid(), HTApp.getInstance().getUserInfo().getUserId());
                RequestParams params = new RequestParams(url);
                x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                        // Removing by object, not by position, stays correct even if earlier
                        // removals have shifted the indexes since this row was bound.
                        if (codeInfo.getStatus() == 0) {
                            mData.remove(bean);
                            notifyDataSetChanged();
                        }
                        // Shown on success and failure alike, so a rejected cancel still shows the
                        // server's message.
                        Toast.makeText(mContext, codeInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport failures leave the list unchanged.
                        Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
    }

    /**
     * Parses a full "yyyy-MM-dd HH:mm:ss" timestamp and reformats only its date part; for example,
     * a value without the time part throws ParseException, is logged, and yields "".
     */
    private String StringDateToString(String stringDate) {
        DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = parseFormat.parse(stringDate);
            DateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
            return outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // Guards against the null list before the first setData, so an empty adapter can be
        // attached right away.
        if (mData == null) {
            return 0;
        } else {
            return mData.size();
        }
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets text,
     * visibility and the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_butie;
        TextView tv_money;
        TextView tv_name;
        TextView tv_add_data;
        TextView tv_stop_data;
        TextView tv_butielv;
        TextView tv_suodingqi;
        TextView tv_yuqibutie;

        Button bt_off;

        public ViewHolder(View itemView) {
            super(itemView);
                tv_butie = (TextView) itemView.findViewById(R.id.tv_butie);
                tv_money = (TextView) itemView.findViewById(R.id.tv_money);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_add_data = (TextView) itemView.findViewById(R.id.tv_add_data);
                tv_stop_data = (TextView) itemView.findViewById(R.id.tv_stop_data);
                tv_butielv = (TextView) itemView.findViewById(R.id.tv_butielv);
                tv_suodingqi = (TextView) itemView.findViewById(R.id.tv_suodingqi);
                tv_yuqibutie = (TextView) itemView.findViewById(R.id.tv_yuqibutie);

                bt_off = (Button) itemView.findViewById(R.id.bt_off);
        }
    }
}
