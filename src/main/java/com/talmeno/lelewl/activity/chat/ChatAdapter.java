/*
 * Binds a list of chat messages to adapter rows, choosing one of 21 row layouts from each
 * message's type, its "action" attribute and its direction. getView inflates a layout through
 * getViewByType, caches the child views in a ChatViewHolder through handleViewAndHolder, then
 * handleData fills in the timestamp, sender, send status and body, handing each body kind to a
 * show helper. Resend, red packet and transfer taps go to the OnResendViewClick set by
 * setOnResendViewClick. File and image taps download on demand, save the updated message and open
 * a viewer. The adapter keeps the caller's list reference, so any change to it must be followed by
 * notifyDataSetChanged or updateList.
 */
package com.talmeno.lelewl.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.location.BaiduMapActivity;
import com.talmeno.lelewl.activity.chat.video.ChatViewVideo;
import com.talmeno.lelewl.activity.chat.voice.VoicePlayClickListener;
import com.talmeno.lelewl.activity.chat.weight.emojicon.SmileUtils;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.activity.moments.BigImageActivity;
import com.talmeno.lelewl.manager.PreferenceManager;
import com.talmeno.lelewl.manager.SettingsManager;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.OpenFileUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageBody;
import com.talmeno.sdk.model.HTMessageFileBody;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.model.HTMessageLocationBody;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.model.HTMessageVoiceBody;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 聊天信息适配
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * The hosting activity, used to inflate rows, start activities, show dialogs and toasts, and
     * post download results back with runOnUiThread.
     */
    private Activity context;
    /**
     * Conversation target; in group chats it is passed as the group id to getGroupUser, and it is
     * also handed to the voice and video helpers.
     */
    private String chatTo;
    /**
     * Compared against HTMessage.ChatType ordinals to tell group chats from single chats.
     */
    private int chatType;
    /**
     * Backing list, indexed by adapter position; the reference is shared with the caller and
     * replaced by updateList.
     */
    private List<HTMessage> msgs;
    /**
     * Image messages gathered in the constructor and in notifyDataSetChanged; entries are only
     * added, never removed, and contains() keeps duplicates out.
     */
    private List<HTMessage> imageMsgs;
    private LayoutInflater inflater;
    /**
     * Optional receiver for resend, red packet and transfer taps; every call site checks it for
     * null first, so with no listener those taps do nothing.
     */
    private OnResendViewClick onResendViewClick;

    /**
     * View type ids 0 to 19 come in receive/send pairs (even means received, odd means sent), and
     * 20 is the direction-less notice row; every id must stay below getViewTypeCount.
     */
    private static final int MESSAGE_TEXT_RECEIVED = 0;
    private static final int MESSAGE_TEXT_SEND = 1;
    private static final int MESSAGE_IMAGE_RECEIVED = 2;
    private static final int MESSAGE_IMAGE_SEND = 3;
    private static final int MESSAGE_VOICE_RECEIVED = 4;
    private static final int MESSAGE_VOICE_SEND = 5;
    private static final int MESSAGE_FILE_RECEIVED = 6;
    private static final int MESSAGE_FILE_SEND = 7;
    private static final int MESSAGE_VEDIO_RECEIVED = 8;
    private static final int MESSAGE_VEDIO_SEND = 9;
    private static final int MESSAGE_LOCATION_RECEIVED = 10;
    private static final int MESSAGE_LOCATION_SEND = 11;
    private static final int MESSAGE_ACTIVTTY_RECEIVED = 12;
    private static final int MESSAGE_ACTIVTTY_SEND = 13;
    private static final int MESSAGE_RED_RECEIVED = 14;
    private static final int MESSAGE_RED_SEND = 15;
    private static final int MESSAGE_TRANSFER_RECEIVED = 16;
    private static final int MESSAGE_TRANSFER_SEND = 17;
    private static final int MESSAGE_CALL_RECEIVED = 18;
    private static final int MESSAGE_CALL_SEND = 19;
    private static final int MESSAGE_NOTIFY = 20;

    /**
     * Keeps the given list by reference rather than copying it, then collects its image messages
     * into imageMsgs.
     */
    public ChatAdapter(List<HTMessage> msgs, Activity context, String chatTo, int chatType) {
        this.msgs = msgs;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatTo = chatTo;
        this.chatType = chatType;

        imageMsgs = new ArrayList<>();
        for (int i = 0; i < msgs.size(); i++) {
            HTMessage message = msgs.get(i);
            if (message.getType() == (HTMessage.Type.IMAGE.ordinal())) {
                imageMsgs.add(message);
            }
        }
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public HTMessage getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable: inserting a message above a row
        // shifts the ids of every row after it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of view type constants (0 to 20). The framework recycles rows per
        // type and expects getItemViewType to return values in [0, 21).
        return 21;
    }

    @Override
    public int getItemViewType(int position) {
        HTMessage msg = getItem(position);
        // Delegates to the private overload so that getView and the recycler agree on one mapping.
        return getItemViewType(msg);
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the views first, then picks up any image messages that appeared in msgs since
        // the last call; messages removed from msgs stay in imageMsgs.
        super.notifyDataSetChanged();
        for (int i = 0; i < msgs.size(); i++) {
            HTMessage message = msgs.get(i);
            if (message.getType() == (HTMessage.Type.IMAGE.ordinal())) {
                if (!imageMsgs.contains(message)) {
                    imageMsgs.add(message);
                }
            }
        }
    }

    public void updateList(List<HTMessage> msg) {
        // Swaps the backing list and refreshes. imageMsgs is not cleared, so images from the old
        // list remain in it.
        msgs = msg;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HTMessage msg = getItem(position);
        int itemViewType = getItemViewType(position);
        // Views are inflated only when there is nothing to recycle. A recycled convertView already
        // has the right layout, because the framework only passes views whose getItemViewType
        // matches.
        if (convertView == null) {
            convertView = getViewByType(itemViewType, parent);
        }
        // The holder is attached to a view once. Its fields are chosen from the first message
        // bound to that view and reused for every later message of the same view type.
        ChatViewHolder holder = (ChatViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ChatViewHolder();
            handleViewAndHolder(itemViewType, convertView, holder, msg);
        }
        // Data is rebound on every call, whether the view is new or recycled, so handleData must
        // reset any state a previous message may have left on the row.
        handleData(holder, itemViewType, msg, position);
        return convertView;
    }

    private int getItemViewType(HTMessage msg) {
        // TEXT messages are split further by their integer "action" attribute (0 when absent). For
        // example, a sent TEXT message whose action is ACTION_MESSAGE_RED_POCKET maps to
        // MESSAGE_RED_SEND (15). Notices and red-packet-taken messages share one layout with no
        // direction.
        int type = msg.getType();
        if (type == HTMessage.Type.TEXT.ordinal()) {
            int action = msg.getIntAttribute("action", 0);
            if (action == HTAction.ACTION_MESSAGE_ACTIVITY) {
                return msg.getDirect() == HTMessage.Direct.RECEIVE
                        .ordinal() ? MESSAGE_ACTIVTTY_RECEIVED : MESSAGE_ACTIVTTY_SEND;
            } else if (action == HTAction.ACTION_MESSAGE_RED_POCKET) {
                return msg.getDirect() == HTMessage.Direct.RECEIVE
                        .ordinal() ? MESSAGE_RED_RECEIVED : MESSAGE_RED_SEND;
            } else if (action == HTAction.ACTION_MESSAGE_TRANSFER) {
                return msg.getDirect() == HTMessage.Direct.RECEIVE
                        .ordinal() ? MESSAGE_TRANSFER_RECEIVED : MESSAGE_TRANSFER_SEND;
            } else if (action == HTAction.ACTION_MESSAGE_CALL) {
                return msg.getDirect() == HTMessage.Direct.RECEIVE
                        .ordinal() ? MESSAGE_CALL_RECEIVED : MESSAGE_CALL_SEND;
            } else if (action == HTAction.ACTION_MESSAGE_NOTIFY || action == HTAction.ACTION_MESSAGE_RED_GET) {
                return MESSAGE_NOTIFY;
            } else {
                return msg.getDirect() == HTMessage.Direct.RECEIVE
                        .ordinal() ? MESSAGE_TEXT_RECEIVED : MESSAGE_TEXT_SEND;
            }
        } else if (type == HTMessage.Type.IMAGE.ordinal()) {
            return msg.getDirect() == HTMessage.Direct.RECEIVE
                    .ordinal() ? MESSAGE_IMAGE_RECEIVED : MESSAGE_IMAGE_SEND;
        } else if (type == HTMessage.Type.VOICE.ordinal()) {
            return msg.getDirect() == HTMessage.Direct.RECEIVE
                    .ordinal() ? MESSAGE_VOICE_RECEIVED : MESSAGE_VOICE_SEND;
        } else if (type == HTMessage.Type.VIDEO.ordinal()) {
            return msg.getDirect() == HTMessage.Direct.RECEIVE
                    .ordinal() ? MESSAGE_VEDIO_RECEIVED : MESSAGE_VEDIO_SEND;
        } else if (type == HTMessage.Type.FILE.ordinal()) {
            return msg.getDirect() == HTMessage.Direct.RECEIVE
                    .ordinal() ? MESSAGE_FILE_RECEIVED : MESSAGE_FILE_SEND;
        } else if (type == HTMessage.Type.LOCATION.ordinal()) {
            return msg.getDirect() == HTMessage.Direct.RECEIVE
                    .ordinal() ? MESSAGE_LOCATION_RECEIVED : MESSAGE_LOCATION_SEND;
        } else {
            // Message types not listed here render with the received-text layout.
            return MESSAGE_TEXT_RECEIVED;
        }
    }

    private View getViewByType(int itemViewType, ViewGroup parent) {
        // Each type gets its own layout. attachToRoot is false because the adapter must return an
        // unattached view, while the parent still supplies the layout params.
        switch (itemViewType) {
            case MESSAGE_TEXT_RECEIVED:
                return inflater.inflate(R.layout.row_received_message, parent, false);
            case MESSAGE_TEXT_SEND:
                return inflater.inflate(R.layout.row_sent_message, parent, false);
            case MESSAGE_IMAGE_RECEIVED:
                //图片
                return inflater.inflate(R.layout.row_received_picture, parent, false);
            case MESSAGE_IMAGE_SEND:
                return inflater.inflate(R.layout.row_sent_picture, parent, false);
            case MESSAGE_VOICE_RECEIVED:
                return inflater.inflate(R.layout.row_received_voice, parent, false);
            case MESSAGE_VOICE_SEND:
                return inflater.inflate(R.layout.row_sent_voice, parent, false);
            case MESSAGE_FILE_RECEIVED:
                return inflater.inflate(R.layout.row_received_file, parent, false);
            case MESSAGE_FILE_SEND:
                return inflater.inflate(R.layout.row_sent_file, parent, false);
            case MESSAGE_VEDIO_RECEIVED:
                return inflater.inflate(R.layout.row_received_video, parent, false);
            case MESSAGE_VEDIO_SEND:
                return inflater.inflate(R.layout.row_sent_video, parent, false);
            case MESSAGE_LOCATION_RECEIVED:
                return inflater.inflate(R.layout.row_received_location, parent, false);
            case MESSAGE_LOCATION_SEND:
                return inflater.inflate(R.layout.row_sent_location, parent, false);
            case MESSAGE_ACTIVTTY_RECEIVED:
                return inflater.inflate(R.layout.row_received_activity, parent, false);
            case MESSAGE_ACTIVTTY_SEND:
                return inflater.inflate(R.layout.row_sent_activity, parent, false);
            case MESSAGE_RED_RECEIVED:
                //收到红包
                return inflater.inflate(R.layout.row_receive_red, parent, false);
            case MESSAGE_RED_SEND:
                //发送红包
                return inflater.inflate(R.layout.row_send_red, parent, false);
            case MESSAGE_TRANSFER_RECEIVED:
                //收到转账
                return inflater.inflate(R.layout.row_receive_transfer, parent, false);
            case MESSAGE_TRANSFER_SEND:
                //发送转账
                return inflater.inflate(R.layout.row_send_transfer, parent, false);
            case MESSAGE_CALL_RECEIVED:
                //视频聊天收到的消息
                return inflater.inflate(R.layout.row_received_video_call, parent, false);
            case MESSAGE_CALL_SEND:
                //视频聊天发出的消息
                return inflater.inflate(R.layout.row_sent_video_call, parent, false);
            case MESSAGE_NOTIFY:
                return inflater.inflate(R.layout.row_notification, parent, false);
        }
        // Fallback for any id without a case above; getItemViewType never produces such an id.
        return inflater.inflate(R.layout.row_sent_message, parent, false);
    }

    /**
     * Looks up child views by id. Ids missing from the chosen layout give null fields, which is
     * why several checks in handleData test holder fields for null.
     */
    private void handleViewAndHolder(int viewType, View convertView, ChatViewHolder holder, HTMessage msg) {

        //消息气泡
        holder.reBubble = (RelativeLayout) convertView.findViewById(R.id.bubble);
        if (holder.reBubble != null) {
            // Returning false leaves the long click unconsumed, so other long-click handling on
            // the list can still run.
            holder.reBubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
        //用户头像
        holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        //时间戳
        holder.timeStamp = (TextView) convertView.findViewById(R.id.timestamp);
        //消息是否已送达
        holder.tv_ack_msg = (TextView) convertView.findViewById(R.id.tv_ack_msg);
        //消息被阅读
        holder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
        // The nick view is looked up only for received messages, and only if the show-nick setting
        // is on when the view is created; rows created while it was off keep a null tvNick after
        // being recycled. Sent rows get the progress bar and the status icon instead.
        if (msg.getDirect() == HTMessage.Direct.RECEIVE.ordinal()) {
            if (PreferenceManager.getInstance().getSettingShowNick()) {
                holder.tvNick = (TextView) convertView.findViewById(R.id.tv_userid);
            }
        } else {
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);//加载信息的状态
            holder.ivMsgStatus = (ImageView) convertView.findViewById(R.id.msg_status);//重发按钮
        }

        //通用，text ,location ,file 消息内容

        if (msg.getType() == HTMessage.Type.TEXT.ordinal() || msg.getType() == HTMessage.Type.LOCATION
                .ordinal()
                || msg.getType() == HTMessage.Type.FILE.ordinal() || viewType == MESSAGE_TEXT_RECEIVED) {
            // Also bound for the received-text fallback type, so unknown message kinds still have
            // a content view. Red packet and transfer rows later replace this with tv_content.
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        }
        //图片的类型图片，位置
        if (viewType == MESSAGE_IMAGE_SEND || viewType == MESSAGE_IMAGE_RECEIVED) {
            holder.ivContent = (ImageView) convertView.findViewById(R.id.image);
        }
        //音频类型的时间长度
        if (viewType == MESSAGE_VOICE_SEND || viewType == MESSAGE_VOICE_RECEIVED) {
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_length);
            holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
            if (viewType == MESSAGE_VOICE_RECEIVED) {
                holder.ivUnread = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
            }
        }
        //视频的长度
        if (msg.getType() == HTMessage.Type.VIDEO.ordinal()) {
            // Video rows reuse tvDuration and ivContent but bind them to video-specific ids, plus
            // the download progress wheel.
            holder.tvDuration = (TextView) convertView.findViewById(R.id.chatting_length_iv);
            holder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);
            holder.mProgressWheel = (ProgressWheel) convertView.findViewById(R.id.progress);

        }
        //位置
        if (msg.getType() == HTMessage.Type.LOCATION.ordinal()) {
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.ivContent = (ImageView) convertView.findViewById(R.id.image);
        }
        if (msg.getType() == HTMessage.Type.TEXT.ordinal() || viewType == MESSAGE_TEXT_RECEIVED) {
            // handleData makes this container visible for every TEXT-based row, so it has to be
            // bound for all of them.
            holder.reMain = (RelativeLayout) convertView.findViewById(R.id.re_main);
        }

        if (viewType == MESSAGE_ACTIVTTY_SEND || viewType == MESSAGE_ACTIVTTY_RECEIVED) {
            holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        }
        if (viewType == MESSAGE_RED_SEND || viewType == MESSAGE_RED_RECEIVED) {
            holder.tv_red_name = (TextView) convertView.findViewById(R.id.tv_red_name);
            holder.tv_red_content = (TextView) convertView.findViewById(R.id.tv_red_content);
            // These rows are TEXT messages, so tvContent was already set to tv_chatcontent above;
            // this later assignment wins and points it at tv_content.
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        }
        if (viewType == MESSAGE_TRANSFER_SEND || viewType == MESSAGE_TRANSFER_RECEIVED) {
            holder.tv_red_name = (TextView) convertView.findViewById(R.id.tv_red_name);
            holder.tv_red_content = (TextView) convertView.findViewById(R.id.tv_red_content);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
        }

        if (msg.getType() == HTMessage.Type.FILE.ordinal()) {
            holder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        }

        //保存 ViewHolder，减少 findViewById 的次数
        convertView.setTag(holder);
    }


    /**
     * Binding runs in a fixed order: resend wiring, then the body-null exit, timestamp, sender
     * resolution, nick, avatar, send status, font size, and finally the type-specific content.
     */
    private void handleData(ChatViewHolder holder, int viewType, HTMessage msg, int position) {
        if (msg.getDirect() == HTMessage.Direct.SEND.ordinal()) {
            // Only failed outgoing messages get a resend listener on the status icon; the tap
            // hands this exact message to the listener. Any exception while wiring it is recorded
            // through CrashHandler instead of breaking the bind.
            if (msg.getStatus() == HTMessage.Status.FAIL.ordinal()) {
                try {
                    if (holder.ivMsgStatus != null) {
                        holder.ivMsgStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onResendViewClick != null) {
                                    onResendViewClick.resendMessage(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    CrashHandler.getInstance().RecordException(e);
                }
            }
        }

        HTMessageBody htMessageBody = msg.getBody();
        // A message without a body stops here, before the timestamp or content of the row is
        // touched.
        if (htMessageBody == null) return;
        //设置时间
        if (position == 0) {
            // The first row always shows its time. Later rows show a time only when
            // DateUtils.isCloseEnough says the message is not near the previous row's local time.
            holder.timeStamp.setText(DateUtils.getTimestampString(new Date(msg.getLocalTime())));
            holder.timeStamp.setVisibility(View.VISIBLE);
        } else {
            // 两条消息时间离得如果稍长，显示时间
            HTMessage prevMessage = getItem(position - 1);
            if (DateUtils.isCloseEnough(msg.getLocalTime(), prevMessage.getLocalTime())) {
                holder.timeStamp.setVisibility(View.GONE);
            } else {
                holder.timeStamp.setText(DateUtils.getTimestampString(new Date(msg.getLocalTime())));
                holder.timeStamp.setVisibility(View.VISIBLE);
            }
        }

        // The local user's own profile is used only for sent messages whose sender id matches the
        // logged-in user.
        User user = null;
        if (msg.getDirect() == (HTMessage.Direct.SEND.ordinal()) && msg.getFrom().equals(HTApp
                .getInstance().getUserInfo().getUserId())) {
            user = HTApp.getInstance().getUserInfo();
        }
        if (chatType == HTMessage.ChatType.GroupChat.ordinal()) {
            // In group chats the group member record replaces any earlier pick, including the
            // user's own profile, and it may be null.
            user = HTClient.getInstance().getGroupManager().getGroupUser(chatTo, msg.getFrom());
        }
        // otherwise get user's data from local storage
        if (user == null) {
            user = HTClient.getInstance().getHtModel().getUserInfoInLocal(msg.getFrom());
            if (user == null) {
                user = new User();
                user.setNick(msg.getFrom());
                user.setAvatar("");
            }
        }

        String nick = user.getNick();
        String avatar = user.getAvatar();


        if (holder.tvNick != null) {
            // Nicks are shown for received group messages and hidden for received single-chat
            // messages. Sent rows never have a tvNick, because handleViewAndHolder binds it only
            // for received rows.
            if (chatType == HTMessage.ChatType.GroupChat.ordinal() && msg.getDirect() == HTMessage
                    .Direct
                    .RECEIVE
                    .ordinal()) {
                holder.tvNick.setVisibility(View.VISIBLE);
            } else if (chatType == HTMessage.ChatType.SingleChat.ordinal() && msg.getDirect() ==
                    HTMessage.Direct
                            .RECEIVE
                            .ordinal()) {
                holder.tvNick.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(nick) && chatType == HTMessage.ChatType.GroupChat.ordinal() &&
                    msg
                            .getDirect() == HTMessage.Direct.RECEIVE.ordinal()) {
                holder.tvNick.setText(nick);
                // When the group sender is also a saved contact, the contact's avatar is
                // overwritten with the group member's avatar. It is saved both on its own and as
                // part of the whole contact list, on every bind of such a row.
                Map<String, User> contactMap = ContactsManager.getInstance().getContactMap();
                if (contactMap.containsKey(msg.getFrom())) {
                    User colunmUser = contactMap.get(msg.getFrom());
                    colunmUser.setAvatar(avatar);
                    contactMap.put(msg.getFrom(), colunmUser);
                    ContactsManager.getInstance().saveContact(colunmUser);
                    ArrayList<User> list = new ArrayList<>(contactMap.values());
                    ContactsManager.getInstance().saveContacts(list);
                }
            }
        }
        if (holder.ivAvatar != null) {
            // 头像点击在每次绑定时设置，行被复用时打开的是当前消息的发送者
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, UserDetailsActivity.class).putExtra
                            ("userId", msg.getFrom()));
                }
            });
            // Avatar values that are not empty and do not start with "http" are treated as
            // relative names and get a fixed base URL prefixed. Glide caches all variants on disk
            // and shows the default avatar while loading.
            if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http")) {
                avatar = "http://images.example/" + avatar;
            }
            Glide.with(context)
                    .load(avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_user_avatar)
                    .into(holder.ivAvatar);
        }


        int status = msg.getStatus();
        if (msg.getDirect() == (HTMessage.Direct.SEND.ordinal())) {
            // 发送中显示 progressbar，发送失败显示重发按钮
            if (holder.progressBar != null) {
                // Progress shows only in the CREATE state, and the resend icon only in FAIL. Both
                // are switched per bind so that a recycled sent row does not keep the previous
                // message's state.
                if (status == HTMessage.Status.CREATE.ordinal()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            if (holder.progressBar != null) {
                if (status == HTMessage.Status.FAIL.ordinal()) {
                    holder.ivMsgStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.ivMsgStatus.setVisibility(View.GONE);
                }
            }

        }
        if (holder.tvContent != null) {
            // The font size setting is applied in sp to any content text view, including file
            // names, addresses and red packet or transfer messages, not only to chat text.
            int msgFontSize = SettingsManager.getInstance().getSettingMsgFontSize();
            holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, msgFontSize);

        }

        if (msg.getType() == HTMessage.Type.TEXT.ordinal()) {
            int actionType = msg.getIntAttribute("action", 0);
            // The view type is checked first, so plain text always takes this branch. Emoji codes
            // become spans here, which leaves the stored message text unchanged.
            if (viewType == MESSAGE_TEXT_RECEIVED || viewType == MESSAGE_TEXT_SEND) {
                holder.reMain.setVisibility(View.VISIBLE);
                // 消息文本被转换成Span以显示表情，当然这不更改消息文本
                holder.tvContent.setText(SmileUtils.getSmiledText(context, ((HTMessageTextBody)
                        htMessageBody).getContent()), TextView.BufferType.SPANNABLE);
            } else if (actionType == HTAction.ACTION_MESSAGE_NOTIFY || actionType == HTAction.ACTION_MESSAGE_RED_GET) {
                // Notices and call records show their raw text and return early; the remaining
                // type dispatch would not apply to TEXT messages anyway.
                holder.reMain.setVisibility(View.VISIBLE);
                String content = ((HTMessageTextBody) htMessageBody).getContent();
                holder.tvContent.setText(content);
                return;
            } else if (actionType == HTAction.ACTION_MESSAGE_CALL) {
                holder.reMain.setVisibility(View.VISIBLE);
                String content = ((HTMessageTextBody) htMessageBody).getContent();
                holder.tvContent.setText(content);
                return;
            }

            //2.判断是否是活动广告
            if (actionType == HTAction.ACTION_MESSAGE_ACTIVITY) {
                holder.reMain.setVisibility(View.VISIBLE);
                // Activity messages carry a JSON body with optional "time", "title" and "place"
                // keys.
                String messagesActiviy = ((HTMessageTextBody) htMessageBody).getContent();
                if (messagesActiviy != null) {
                    //日期
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                            .parseObject(messagesActiviy);
                    String timeActvity = jsonObject.getString("time");
                    if (timeActvity != null) {
                        try {
                            // Day and month come from the last four characters of "time" as MMdd;
                            // for example, a value ending in 1205 shows month 12 and day 5. A
                            // non-numeric tail is caught and only logged.
                            int day = Integer.parseInt(timeActvity.substring(timeActvity.length() - 2,
                                    timeActvity.length()));
                            int month = Integer.parseInt(timeActvity.substring(timeActvity.length() - 4,
                                    timeActvity.length() - 2));
                            holder.tvMonth.setText(month + "月");
                            holder.tvDay.setText(day + "");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    //标题
                    if (jsonObject.containsKey("title")) {
                        String title = jsonObject.getString("title");
                        holder.tvTitle.setText(title);
                    }
                    //地点
                    if (jsonObject.containsKey("place")) {
                        String place = jsonObject.getString("place");
                        holder.tvPlace.setText("地点:" + place);
                    }
                }
            } else if (actionType == HTAction.ACTION_MESSAGE_RED_POCKET) {
                //红包
                holder.reMain.setVisibility(View.VISIBLE);
                // Red packet and transfer rows read their data from the message attributes, not
                // from the text body.
                showRedView(msg, holder);
            } else if (actionType == HTAction.ACTION_MESSAGE_TRANSFER) {
                holder.reMain.setVisibility(View.VISIBLE);
                showTransferView(msg, holder);
            }
        }

        if (msg.getType() == (HTMessage.Type.IMAGE.ordinal())) {
            //显示图片
            showImageView(msg, holder, true, false, position);
        } else if (msg.getType() == (HTMessage.Type.VOICE.ordinal())) {
            showVoiceView(msg, holder);
        } else if (msg.getType() == (HTMessage.Type.VIDEO.ordinal())) {
            showVideoView(msg, holder);
        } else if (msg.getType() == (HTMessage.Type.LOCATION.ordinal())) {
            showLocationView(msg, holder);
        } else if (msg.getType() == (HTMessage.Type.FILE.ordinal())) {
            showFileView(msg, holder);
        }
    }


    /**
     * 转账
     *
     * @param msg
     * @param holder
     */
    private void showTransferView(final HTMessage msg, ChatViewHolder holder) {
        // Reads "id", "type", "money" and "message" from the attributes. The attributes object is
        // captured in the click listener and handed on unchanged.
        final com.alibaba.fastjson.JSONObject jsonObject = msg.getAttributes();
        //转账ID
        final String transferId = jsonObject.getString("id");
        //转账类型1，2
        int type = jsonObject.getIntValue("type");
        //转账金额
        String money = jsonObject.getString("money");
        //转账消息
        String message = jsonObject.getString("message");
        holder.tvContent.setText(message);

        // A missing or empty amount is shown as 0. For example, type 1 with money "25" shows "￥
        // 25", and type 2 with money "50" shows "50 豆".
        if (TextUtils.isEmpty(money)) {
            money = "0";
        }
        String typeShow = "转账";
        // Only types 1 and 2 set the amount text; any other type keeps the generic "转账" label and
        // leaves tv_red_content unchanged.
        if (type == 1) {
            typeShow = "现金转账";
            holder.tv_red_content.setText("￥ " + money);
        } else if (type == 2) {
            typeShow = "积分转账";
            holder.tv_red_content.setText(money + " 豆");
        }

        holder.tv_red_name.setText(typeShow);
        //点击转账，群聊中的转账不响应点击
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg.getChatType() == HTMessage.ChatType.GroupChat.ordinal()) return;
                if (onResendViewClick != null) {
                    // The click passes the attributes JSON and the transfer id, not the message
                    // itself.
                    onResendViewClick.onTransferMessageClicked(jsonObject, transferId);
                }
            }
        });

    }

    /**
     * 点击后显示红包
     *
     * @param msg
     */
    private void showRedView(final HTMessage msg, ChatViewHolder holder) {
        // A null or empty "message" attribute falls back to a default greeting. Type 1 is a cash
        // packet, type 2 a points packet, and anything else gets the generic "红包" label.
        com.alibaba.fastjson.JSONObject jsonObject = msg.getAttributes();
        //红包消息
        String message = jsonObject.getString("message");
        if (message != null && message.length() != 0) {
            holder.tvContent.setText(message);
        } else {
            holder.tvContent.setText("恭喜发财，大吉大利");
        }
        final int type = jsonObject.getIntValue("type");
        String typeName = "红包";
        if (type == 1) {
            typeName = "现金红包";
        } else if (type == 2) {
            typeName = "积分红包";
        }
        holder.tv_red_name.setText(typeName);
        final String redId = jsonObject.getString("id");

        //确定点击红包
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onResendViewClick != null) {
                    // The packet type is read once at bind time and passed along with the message
                    // and packet id.
                    onResendViewClick.onRedMessageClicked(msg, redId, type);
                }
            }
        });

    }

    /**
     * Cache of one row's child views, filled by handleViewAndHolder. Fields whose ids are missing
     * from the row's layout stay null.
     */
    public static class ChatViewHolder {
        public ImageView ivAvatar;
        public TextView tvNick;
        public TextView tvTitle;
        public TextView tvPlace;
        public TextView tvContent;
        public ImageView ivMsgStatus;
        public TextView tvDuration;
        public TextView tvDay;
        public TextView tvMonth;
        // 红包、转账的类型和金额
        public TextView tv_red_name;
        public TextView tv_red_content;
        // 图片、位置、视频的内容图
        public ImageView ivContent;
        public ProgressBar progressBar;
        public ImageView ivVoice;
        public TextView timeStamp;
        public RelativeLayout reBubble;
        public RelativeLayout reMain;
        public ImageView ivUnread;
        public TextView tvFileSize;
        public ProgressWheel mProgressWheel;
        // 送达回执
        public TextView tv_ack_msg;
        // 已读回执
        public TextView tv_delivered;
    }


    private void showFileView(final HTMessage msg, ChatViewHolder holder) {
        final HTMessageFileBody fileMessageBody = (HTMessageFileBody) msg.getBody();
        // The file size is formatted through getPrintSize, for example 2048 bytes shows as "2 KB".
        final String filesize = getPrintSize(fileMessageBody.getFileSize());
        final String filename = fileMessageBody.getFileName();
        holder.tvContent.setText(filename);
        holder.tvFileSize.setText(filesize);
        // Both paths are captured when the row is bound; a local path stored later by a download
        // is only seen by the click after the row is bound again.
        final String localPath = fileMessageBody.getLocalPath();
        final String remotePath = fileMessageBody.getRemotePath();
        // 默认无论是发出还是接收到的消息都可以点击,如果文件存在直接打开,不存在就下载然后打开
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首先判断localPath 是不是为空或者是否存在这个值,如果存在,则看文件存不存在,不存在或者为空,都需要下载
                if (!TextUtils.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        OpenFileUtils.openFile(file, context);
                    } else {
                        downLoadFile(fileMessageBody, msg, remotePath, filename);
                    }
                } else {
                    downLoadFile(fileMessageBody, msg, remotePath, filename);
                }
            }
        });
    }

    //附件的下载(统一处理)
    private void downLoadFile(final HTMessageFileBody fileMessageBody, final HTMessage message, String remotePath, final String filename) {
        //附件的本地路径地址
        final String filePath = resolveInFolder(HTPathUtils.getInstance().getLocalFilePath(), filename);
        if (filePath == null) {
            T.showShort(context.getString(R.string.Failed_to_download_file));
            return;
        }
        // A non-cancelable spinner blocks the screen until either callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.downwaiting));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        Log.d("filePath11--->", filePath);
        HTHttpUtils httpUtils = new HTHttpUtils(context);
        //调用下载方法
        httpUtils.loadFile(remotePath, filePath, new HTHttpUtils.DownloadCallBack() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                File file = new File(filePath);
                // The local path is recorded and the message saved only if the file actually
                // exists after a success; otherwise the dialog just closes with no message.
                if (file.exists()) {
                    //更新数据库
                    fileMessageBody.setLocalPath(filePath);
                    message.setBody(fileMessageBody);
                    HTClient.getInstance().getMessageManager().saveMessage(message, false);
                    OpenFileUtils.openFile(file, context);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressDialog.dismiss();
                // The failure toast appends the error text returned by the download helper to the
                // generic message.
                T.showShort(context.getString(R.string.Failed_to_download_file) + errorMsg);
            }
        });
    }

    /**
     * Joins folder and name, then compares canonical paths so that names with ".." or links cannot
     * leave the folder. For example, folder /d/files with "a.pdf" returns /d/files/a.pdf, while
     * "../a.pdf" resolves to /d/a.pdf and returns null. A separator is appended to the base so
     * that /d/files2 does not pass as inside /d/files.
     */
    private static String resolveInFolder(File folder, String name) {
        String path = folder.getAbsolutePath() + "/" + name;
        try {
            String base = folder.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /**
     * Uses integer division at each step. For example, 500 gives "500 B"; 3000 gives kb=2 and "2
     * KB"; 5242880 gives kb=5120, mb=5 and "5.0 MB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024L) {
            return String.valueOf(size) + " B";
        }
        //换算成KB
        long kb = size / 1024L;
        if (kb < 1024L) {
            return String.valueOf(kb) + " KB";
        }
        //换算成MB
        long mb = kb / 1024L;
        if (mb < 1024L) {
            long value = mb * 100L;
            return String.valueOf(value / 100L) + "." + String.valueOf(value % 100L) + " MB";
        }
        //换算成GB，保留两位小数
        long value = mb * 100L / 1024L;
        return String.valueOf(value / 100L) + "." + String.format("%02d", value % 100L) + " GB";
    }

    private void showImageView(final HTMessage msg, final ChatViewHolder holder, boolean
            resized, final boolean isLocMsg, final int position) {
        // The message id is tagged on the image view so that an async download can tell whether
        // this view still shows the same message before it sets the bitmap.
        holder.ivContent.setTag(R.id.image, msg.getMsgId());
        if (!resized) {
            // resized=false picks the location placeholder instead of the generic image
            // placeholder; both are replaced once a bitmap is available.
            holder.ivContent.setImageResource(R.drawable.location2);
        } else {
            // 先显示默认的图片
            holder.ivContent.setImageResource(R.drawable.default_image);
        }

        final String localPath;
        if (!isLocMsg) {
            localPath = ((HTMessageImageBody) msg.getBody()).getLocalPath();
        } else {
            localPath = ((HTMessageLocationBody) msg.getBody()).getLocalPath();
        }
        if (!TextUtils.isEmpty(localPath)) {
            // 1.判断缓存中是否有相应的图片
            Bitmap bitmap = ACache.get(context.getApplicationContext()).getAsBitmap(localPath);
            if (bitmap != null) {
                // 缓存中有该图片直接显示
                holder.ivContent.setImageBitmap(bitmap);
            } else {
                File file = new File(localPath);
                if (file.exists()) {
                    Bitmap b = ImageUtils.decodeScaleImage(localPath);
                    if (b != null) {
                        ACache.get(context.getApplicationContext()).put(localPath, b);
                        holder.ivContent.setImageBitmap(b);
                    }
                } else {
                    downLoadImageFromServer(msg, holder.ivContent, resized, isLocMsg);
                }
            }
        } else {
            downLoadImageFromServer(msg, holder.ivContent, resized, isLocMsg);
        }
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the file on disk, the viewer gets the local paths of all IMAGE messages in
                // list order and opens at this one. For example, if this is the second image, page
                // is 1. Not-yet-downloaded images contribute null entries, and indexOf returns the
                // first match if two share a path.
                if (localPath != null && new File(localPath).exists()) {
                    List<String> imageList = new ArrayList<>();
                    String lpath;
                    for (HTMessage message : msgs) {
                        if (message.getType() == HTMessage.Type.IMAGE.ordinal()) {
                            if (!isLocMsg) {
                                lpath = ((HTMessageImageBody) message.getBody()).getLocalPath();
                            } else {
                                lpath = ((HTMessageLocationBody) message.getBody()).getLocalPath();
                            }
                            imageList.add(lpath);
                        }
                    }
                    int startPs = imageList.indexOf(localPath);
                    Intent intent = new Intent();
                    intent.setClass(context, BigImageActivity.class);
                    intent.putExtra("images", imageList.toArray(new String[imageList.size()]));
                    intent.putExtra("page", startPs);
                    intent.putExtra("isNetUrl", false);
                    context.startActivity(intent);
                } else {
                    // Without a local file the tap downloads the full image first and opens the
                    // viewer afterwards.
                    downLoadBigImageAndOpen(msg, isLocMsg);
                }
            }
        });
    }

    // 从服务器上下载图片到本地
    private void downLoadImageFromServer(HTMessage msg, final ImageView imageView, boolean resized,
                                         final boolean isLocMsg) {
        String remotePath;
        if (!isLocMsg) {
            HTMessageImageBody htMessageImageBody = (HTMessageImageBody) msg.getBody();
            remotePath = htMessageImageBody.getRemotePath();
            // An image body without a file name gets one derived from its remote path before
            // prepareFile runs.
            if (TextUtils.isEmpty(htMessageImageBody.getFileName())) {
                htMessageImageBody.setFileName(FileUtil.getFileNameWithEx(remotePath));
                msg.setBody(htMessageImageBody);
            }
        } else {
            HTMessageLocationBody locationBody = (HTMessageLocationBody) msg.getBody();
            remotePath = locationBody.getRemotePath();
        }
        // With no remote path nothing is requested, and the placeholder stays.
        if (!TextUtils.isEmpty(remotePath)) {
            final HTMessage htMessage = msg;
            final String msgId = msg.getMsgId();
            HTMessageUtils.prepareFile(context, msg, new HTClient.HTCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onTransObj(Object obj) {
                    // The callback supplies the updated message; its body's local path is where
                    // the downloaded file should now be.
                    final HTMessage message = (HTMessage) obj;
                    String localPath;
                    if (!isLocMsg) {
                        HTMessageImageBody htMessageImageBody = (HTMessageImageBody) message
                                .getBody();
                        localPath = htMessageImageBody.getLocalPath();
                    } else {
                        HTMessageLocationBody locationBody = (HTMessageLocationBody) message
                                .getBody();
                        htMessage.setBody(locationBody);
                        localPath = locationBody.getLocalPath();
                    }
                    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        Bitmap bitmap = ImageUtils.decodeScaleImage(localPath);
                        // The message is persisted and the bitmap cached off the UI thread; only
                        // setImageBitmap is posted back.
                        HTClient.getInstance().getMessageManager().saveMessage(message, false);
                        ACache.get(context.getApplicationContext()).put(localPath, bitmap);
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                // If the view was recycled for another message while downloading,
                                // the tag no longer matches and the bitmap is not applied.
                                if (TextUtils.equals(msgId, (String) imageView.getTag(R.id.image))) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    // 下载更高清的大图后打开
    private void downLoadBigImageAndOpen(HTMessage msg, final boolean isLocMsg) {
        // Both the remote path and the file name are required; without either, the tap does
        // nothing.
        final HTMessageImageBody htMessageImageBody = (HTMessageImageBody) msg.getBody();
        String remotePath = htMessageImageBody.getRemotePath();
        final String fileName = htMessageImageBody.getFileName();
        if (TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(fileName)) {
            return;
        }
        // The file is expected in the app's image folder under the body's file name; a name that
        // resolves outside that folder stops the download.
        final String filePath = resolveInFolder(HTPathUtils.getInstance().getLocalImagePath(), fileName);
        if (filePath == null) {
            return;
        }
        final Dialog progressDialog = HTApp.getInstance().createLoadingDialog(context, context.getString(R.string.loading));
        progressDialog.show();
        final HTMessage htMessage = msg;
        HTMessageUtils.prepareFile(context, msg, new HTClient.HTCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onTransObj(Object obj) {
                // The dialog is dismissed on the UI thread, because this callback may arrive on
                // another thread.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // Success is judged by the file at the path computed here, not by the message the
                // callback returns. If that file is missing, the dialog closes and nothing opens.
                if (new File(filePath).exists()) {
                    Bitmap bitmap = ImageUtils.decodeScaleImage(filePath);
                    ACache.get(context.getApplicationContext()).put(filePath, bitmap);
                    htMessageImageBody.setLocalPath(filePath);
                    htMessage.setBody(htMessageImageBody);
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            // The adapter is refreshed so that the row reloads from the new local
                            // path, and the updated message is saved.
                            notifyDataSetChanged();
                        }
                    });
                    HTClient.getInstance().getMessageManager().saveMessage(htMessage, false);

                    List<String> imageList = new ArrayList<String>();
                    String lpath;
                    for (HTMessage message : msgs) {
                        if (message.getType() == HTMessage.Type.IMAGE.ordinal()) {
                            if (!isLocMsg) {
                                lpath = ((HTMessageImageBody) message.getBody()).getLocalPath();
                            } else {
                                lpath = ((HTMessageLocationBody) message.getBody()).getLocalPath();
                            }
                            imageList.add(lpath);
                        }
                    }
                    // The gallery list is built the same way as in showImageView, and it now
                    // includes this image's new local path.
                    int startPs = imageList.indexOf(filePath);
                    Intent intent = new Intent();
                    intent.setClass(context, BigImageActivity.class);
                    intent.putExtra("images", imageList.toArray(new String[imageList.size()]));
                    intent.putExtra("page", startPs);
                    intent.putExtra("isNetUrl", false);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(String error) {
                // On error only the dialog is closed; no message is shown.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    private void showVoiceView(final HTMessage msg, final ChatViewHolder holder) {
        HTMessageVoiceBody htMessageVoiceBody = (HTMessageVoiceBody) msg.getBody();
        if (htMessageVoiceBody == null) return;
        // Durations above 0 show as seconds with a double-prime mark, for example 12 shows 12";
        // otherwise the label is INVISIBLE, so it still keeps its space in the layout.
        int duration = htMessageVoiceBody.getAudioDuration();
        if (duration > 0) {
            holder.tvDuration.setText(duration + "\"");
            holder.tvDuration.setVisibility(View.VISIBLE);
        } else {
            holder.tvDuration.setVisibility(View.INVISIBLE);
        }
        // 设置语音动画
        if (VoicePlayClickListener.playMsgId != null && VoicePlayClickListener.playMsgId.equals(msg
                .getMsgId()) && VoicePlayClickListener.isPlaying) {
            if (msg.getDirect() == HTMessage.Direct.RECEIVE.ordinal()) {
                holder.ivVoice.setImageResource(R.anim.voice_from_icon);
            } else {
                holder.ivVoice.setImageResource(R.anim.voice_to_icon);
            }
            AnimationDrawable voicePlay = (AnimationDrawable) holder.ivVoice.getDrawable();
            voicePlay.start();
        } else {
            if (msg.getDirect() == HTMessage.Direct.RECEIVE.ordinal()) {
                holder.ivVoice.setImageResource(R.drawable.ad1);
            } else {
                holder.ivVoice.setImageResource(R.drawable.adj);
            }
        }

        if (msg.getDirect() == HTMessage.Direct.RECEIVE.ordinal()) {
            // For received voice messages the unread dot is hidden once the status is SUCCESS or
            // ACKED, and shown for any other status.
            if (msg.getStatus() == HTMessage.Status.SUCCESS.ordinal() ||
                    msg.getStatus() == HTMessage.Status.ACKED.ordinal()) {
                holder.ivUnread.setVisibility(View.INVISIBLE);
            } else {
                holder.ivUnread.setVisibility(View.VISIBLE);
            }
        }
        //设置点击监听器，每次点击都新建一个播放监听
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new VoicePlayClickListener with this row's views and the
                // adapter, and fires it right away.
                new VoicePlayClickListener(msg, chatTo, holder.ivVoice, holder.ivUnread,
                        ChatAdapter.this, context).onClick(holder.reBubble);
            }
        });
        // 动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // When the bubble leaves the window, for example when it scrolls off or the screen
            // closes, any voice clip that is playing is stopped. This API exists only from
            // HONEYCOMB_MR1.
            holder.reBubble.addOnAttachStateChangeListener(new View
                    .OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (VoicePlayClickListener.currentPlayListener != null && VoicePlayClickListener
                            .isPlaying) {
                        VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    }
                }
            });
        }
    }

    private void showVideoView(HTMessage msg, ChatViewHolder holder) {
        // Video rendering and click handling are delegated to ChatViewVideo, which gets the holder
        // and this adapter.
        ChatViewVideo chatViewVideo = new ChatViewVideo(msg, chatTo, context, holder, this);
        chatViewVideo.initView();
    }

    // 显示位置
    private void showLocationView(final HTMessage msg, ChatViewHolder holder) {
        final HTMessageLocationBody locationBody = (HTMessageLocationBody) msg.getBody();
        // The bubble shows the address text; the tap passes the coordinates, the address and
        // action "1" to the map screen.
        holder.tvContent.setText(locationBody.getAddress());
        // 设置点击地址的监听,打开地图
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BaiduMapActivity.class).putExtra
                        ("latitude", locationBody
                        .getLatitude())
                        .putExtra("longitude", locationBody.getLongitude()).putExtra("address",
                                locationBody
                                        .getAddress()).putExtra("action", "1"));
            }
        });
    }

    public void setOnResendViewClick(OnResendViewClick onResendViewClick) {
        // Set this before rows are tapped; null disables resend, red packet and transfer
        // callbacks.
        this.onResendViewClick = onResendViewClick;
    }

    /**
     * Callbacks for taps that the adapter does not handle itself: resendMessage comes from a
     * failed message's status icon, onRedMessageClicked from a red packet bubble, and
     * onTransferMessageClicked from a transfer bubble, but only outside group chats.
     */
    interface OnResendViewClick {
        void resendMessage(HTMessage message);

        void onRedMessageClicked(HTMessage message, String redId, int type);

        void onTransferMessageClicked(JSONObject jsonObject, String id);

    }

}
