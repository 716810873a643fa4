/*
 * Binds notification messages to rows showing a title, two time labels and content text. setData
 * keeps the given list rather than copying it, so the activity's later changes show up after
 * notifyDataSetChanged. When a message names a sender, the content is filled in asynchronously
 * with the sender's nickname in front. A view tag guards this so a recycled row never shows
 * another message's text.
 */
package com.talmeno.lelewl.activity.chat.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.client.HTModel;
import com.talmeno.sdk.model.HTMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder>{

    private Context mContext;
    private List<HTMessage> mData;
    public NotificationAdapter(Context mContext){
        this.mContext = mContext;
    }

    public void setData(final List<HTMessage> messages){
        // Calling this again with the same, now changed list just triggers a full rebind.
        mData = messages;
        notifyDataSetChanged();
    }


    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_notification,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.ViewHolder holder, int position) {
        final HTMessage message = mData.get(position);
        //显示时间
        long localTime = message.getLocalTime();

        String time = DateUtils.getTimestampString(new Date(localTime));
        holder.tv_time.setText(time);

        final String content = message.getStringAttribute("content");
        String title = message.getStringAttribute("title");
        final String userId = message.getStringAttribute("userid");//sender

        holder.tv_name.setText(title);
        // The date attribute is parsed with seconds and shown trimmed to minutes. The label above
        // comes from the local time instead.
        Date time1 = DateUtils.StringToDate(message.getStringAttribute("date"), "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String format = sdf.format(time1);
        holder.tv_time_2.setText(format);

        //设置内容
        holder.tv_content.setTag(message);
        if (!TextUtils.isEmpty(userId)){
            // Cleared first so a recycled row does not keep the previous message's text while the
            // user lookup runs.
            holder.tv_content.setText("");
            HTClient.getInstance().getHtModel().getUserInfoAllScopeAsync(userId,
                    new HTModel.GetUserInfoCallBack() {
                        @Override
                        public void onResult(final User user) {
                            // The identity check drops the result if the holder was rebound to
                            // another message in the meantime. A null user leaves the content
                            // blank.
                            if (user != null && holder.tv_content.getTag() == message){
                                holder.tv_content.setText(user.getNick() + content);
                            }
                        }
                    });
        }else{
            holder.tv_content.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero until setData is first called.
        return mData == null? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_time,tv_content,tv_name,tv_time_2;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_time_2 = (TextView) itemView.findViewById(R.id.tv_time_2);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
