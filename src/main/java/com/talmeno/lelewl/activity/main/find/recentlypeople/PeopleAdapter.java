/*
 * Shows nearby users from a radar search as a RecyclerView list. Each RadarNearbyInfo carries its
 * profile packed into its comments string, which onBindViewHolder splits into avatar path,
 * nickname, signature and sex, and a distance in meters, which getDistance turns into a bucket
 * label. The owner supplies the list through setData and one shared click listener through
 * setItemOnClickListener. The listener learns which row was tapped from the position stored as the
 * item view's tag.
 */
package com.talmeno.lelewl.activity.main.find.recentlypeople;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.bumptech.glide.Glide;
import com.talmeno.lelewl.R;

import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.ViewHolder> {

    private Context mContext;
    private List<RadarNearbyInfo> mData;
    /**
     * Shared by every row; while it is null, rows get no click handling.
     */
    private View.OnClickListener mItemOnClickListener;

    public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    public PeopleAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference and redraws every row, so later changes the caller makes
     * to that list show on the next notify.
     */
    public void setData(List<RadarNearbyInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public PeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_people_recently, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PeopleAdapter.ViewHolder holder, int position) {
        RadarNearbyInfo info = mData.get(position);
        //头像	昵称	个性签名	性别
        String comments = info.comments;
        int distance = info.distance;

        String avatar = "";
        String nickname = "";
        String sign = "";
        String sex = "";
        if (!comments.isEmpty()) {
            // Fields are joined by the literal lsplitl in the fixed order avatar, nickname,
            // signature, sex.
            String[] split = comments.split("lsplitl");

            // With fewer than four parts, indexing past the end throws; fields already read keep
            // their values and the rest stay empty. For example, "xlsplitlTom" gives avatar x,
            // nickname Tom, no signature and the nv icon.
            try {
                avatar = split[0];
                nickname = split[1];
                sign = split[2];
                sex = split[3];
            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }

            // The avatar path is appended to a fixed base address, and a failed load shows the
            // default avatar drawable.
            Glide.with(mContext).load("http://app.example/" + avatar)
                    .error(R.drawable.default_user_avatar)
                    .into(holder.iv_head);

            holder.tv_name.setText(nickname);
            // Visibility is set in both branches because a recycled holder may come from a row
            // whose signature row was hidden.
            if (sign.isEmpty()) {
                holder.ll_sign.setVisibility(View.GONE);
            } else {
                holder.ll_sign.setVisibility(View.VISIBLE);
                holder.tv_sign.setText(sign);
            }

            // Any value other than this literal, including an empty one after a short split, gets
            // the nv drawable.
            if (sex.equals("男")) {
                holder.iv_sex.setImageResource(R.drawable.nan);
            } else {
                holder.iv_sex.setImageResource(R.drawable.nv);
            }

            holder.tv_juli.setText(getDistance(distance));
        }

        if (mItemOnClickListener != null) {
            // The tag holds the adapter position at bind time, which the listener reads back to
            // index its list.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(mItemOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // Before the first setData the list is null and counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_head;
        ImageView iv_sex;
        TextView tv_name;
        TextView tv_juli;
        TextView tv_sign;
        LinearLayout ll_sign;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_head = itemView.findViewById(R.id.iv_head);
            iv_sex = itemView.findViewById(R.id.iv_sex);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_juli = itemView.findViewById(R.id.tv_juli);
            tv_sign = itemView.findViewById(R.id.tv_sign);
            ll_sign = itemView.findViewById(R.id.ll_sign);
        }
    }

    /**
     * Rounds a distance in meters up to the next 100 m step up to 1000 m: 250 fails the 100 and
     * 200 tests and lands on the 300 label, while exactly 100 stays in the first. Anything over
     * 1000 gets the 2 km label, the radius the fragment searches with. Zero or negative values
     * land in the first bucket.
     */
    public String getDistance(int distance) {
        String des = "";
        if (distance <= 100) {
            des = "100米以内";
        } else if (distance <= 200) {
            des = "200米以内";
        } else if (distance <= 300) {
            des = "300米以内";
        } else if (distance <= 400) {
            des = "400米以内";
        } else if (distance <= 500) {
            des = "500米以内";
        } else if (distance <= 600) {
            des = "600米以内";
        } else if (distance <= 700) {
            des = "700米以内";
        } else if (distance <= 800) {
            des = "800米以内";
        } else if (distance <= 900) {
            des = "900米以内";
        } else if (distance <= 1000) {
            des = "1000米以内";
        } else {
            des = "2公里以内";
        }
        return des;
    }
}
