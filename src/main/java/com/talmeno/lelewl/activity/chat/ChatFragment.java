/*
 * Shows one conversation's message list and input bar, passing every user action to a ChatContract
 * presenter and redrawing when the presenter asks. setPresenter has to run before
 * onActivityCreated, which reads the chat type and peer id from the arguments, builds the adapter
 * in initView and only then calls presenter.start. Event-bus events arrive on the main thread and
 * are routed to the presenter by their action string. The lastCount field is shared by onRefresh
 * and refreshListView so that loading older messages keeps the reader's place instead of jumping
 * to the bottom.
 */
package com.talmeno.lelewl.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.weight.ChatInputView;
import com.talmeno.lelewl.activity.chat.weight.ExtendInfo;
import com.talmeno.lelewl.activity.chat.weight.emojicon.Emojicon;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.widget.AlertMenuInfo;
import com.talmeno.lelewl.widget.HTAlertDialog;
import com.talmeno.lelewl.widget.VoiceRecorderView;
import com.talmeno.lelewl.widget.swipyrefresh.SwipyRefreshLayout;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.model.HTMessage;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View half of the chat contract; the presenter is never created here, only received through
 * setPresenter, and the fragment doubles as the pull-to-refresh listener.
 */
public class ChatFragment extends Fragment implements ChatContract.View, SwipyRefreshLayout.OnRefreshListener{
    private ChatInputView chatInputView;
    private VoiceRecorderView voiceRecorderView;
    private SwipyRefreshLayout refreshlayout;
    private ListView listView;
    private ChatAdapter adapter;
    private String toChatUsername;
    private int chatType;
    private ProgressDialog progressDialog;
    private ChatContract.Presenter presenter;
    /**
     * Row count captured just before older messages are requested; 0 means no load is pending, and
     * both refreshListView and showNoMoreMessage set it back to 0.
     */
    private int lastCount = 0;
    //单聊条目内容
    private static ExtendInfo[] itemInfosSingle = {
            new ExtendInfo(R.string.attach_take_pic, R.drawable.chat_takepic_selector,  ExtendInfo.MENU_TAKEPIC),
            new ExtendInfo(R.string.attach_picture, R.drawable.chat_image_selector,  ExtendInfo.MENU_IMAGE),
            new ExtendInfo(R.string.attach_location, R.drawable.chat_location_selector,  ExtendInfo.MENU_LOCATION),
            new ExtendInfo(R.string.attach_video_call, R.drawable.chat_video_call_selector,  ExtendInfo.MENU_VIDEO_CALL),
            new ExtendInfo(R.string.attach_red, R.drawable.type_redpacket,  ExtendInfo.MENU_REDPACKET),
            new ExtendInfo(R.string.attach_collection, R.drawable.type_collection,  ExtendInfo.MENU_COLLECTION),
            new ExtendInfo(R.string.attach_file, R.drawable.chat_file_selector,  ExtendInfo.MENU_FILE),
            new ExtendInfo(R.string.attach_transfer, R.drawable.type_transfer,  ExtendInfo.MENU_TRANSFER),
            new ExtendInfo(R.string.attach_video, R.drawable.chat_video_selector,  ExtendInfo.MENU_VIDEO)
    };
    //群聊条目内容
    private static ExtendInfo[] itemInfosGroup = {
            new ExtendInfo(R.string.attach_take_pic, R.drawable.chat_takepic_selector,  ExtendInfo.MENU_TAKEPIC),
            new ExtendInfo(R.string.attach_picture, R.drawable.chat_image_selector,  ExtendInfo.MENU_IMAGE),
            new ExtendInfo(R.string.attach_location, R.drawable.chat_location_selector,  ExtendInfo.MENU_LOCATION),
            new ExtendInfo(R.string.attach_red, R.drawable.type_redpacket,  ExtendInfo.MENU_REDPACKET),
            new ExtendInfo(R.string.attach_collection, R.drawable.type_collection,  ExtendInfo.MENU_COLLECTION),
            new ExtendInfo(R.string.attach_file, R.drawable.chat_file_selector,  ExtendInfo.MENU_FILE),
            new ExtendInfo(R.string.attach_video, R.drawable.chat_video_selector,  ExtendInfo.MENU_VIDEO)
    };

    /**
     * Only inflates the layout and finds views; wiring that needs the arguments or the presenter
     * waits for onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat,container,false);
        voiceRecorderView=view.findViewById(R.id.voice_recorder);
        refreshlayout=view.findViewById(R.id.refreshlayout);
        refreshlayout.setOnRefreshListener(this);
        listView=view.findViewById(R.id.list);
        chatInputView= view.findViewById(R.id.inputView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events can reach the
        // presenter for the whole span between those two callbacks.
        EventBusUtil.register(this);
        Bundle bundle = getArguments();
        // The arguments bundle is read without a null check, so the fragment must be created with
        // arguments; a missing chatType key falls back to the SingleChat ordinal, and userId
        // becomes the conversation id compared against incoming events.
        chatType=bundle.getInt("chatType", HTMessage.ChatType.SingleChat.ordinal());
        toChatUsername=bundle.getString("userId");
        // initView must come first because it creates the adapter that refreshListView notifies,
        // and presenter.start is the first point at which the presenter can drive the view.
        initView();
        presenter.start();
    }
    @Override
    public void onDestroy() {

        progressDialog = null;
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    //点击listView空白处，隐藏键盘
    private void initView(){
        // Single chats get the nine-item attachment panel, which adds video call and transfer;
        // every other chatType value gets the seven-item group panel.
        if (chatType== HTMessage.ChatType.SingleChat.ordinal()) {
            chatInputView.initView(getActivity(), refreshlayout,itemInfosSingle);
        } else {
            chatInputView.initView(getActivity(), refreshlayout,itemInfosGroup);
        }
        chatInputView.setInputViewLisenter(new MyInputViewLisenter());

        // Touching the list hides the keyboard and calls interceptBackPress, ignoring its result;
        // returning false leaves the touch unconsumed so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                return false;
            }
        });
        // The adapter is handed the list returned by presenter.getMessageList, plus the peer id
        // and chat type it needs to render rows.
        adapter=new ChatAdapter(presenter.getMessageList(),getActivity(),toChatUsername,chatType);
        listView.setAdapter(adapter);
        listView.setSelection(listView.getCount()-1);
        // Returning true consumes the long press, so no normal item click follows it; rows for
        // which getItem yields null open no menu.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
                HTMessage htMessage = adapter.getItem(position);
                if(htMessage!=null){
                    showMsgMenuDialog(htMessage,position);
                }
                return true;
            }
        });
        // Resend taps go through a confirmation dialog first, while red-packet taps go straight to
        // the presenter with the packet id and type taken from the row.
        adapter.setOnResendViewClick(new ChatAdapter.OnResendViewClick(){
            @Override
            public void resendMessage(HTMessage message) {
                showReSendDialog(message);
            }

            //红包点击事件
            @Override
            public void onRedMessageClicked(HTMessage message,String redId,int type) {
                presenter.openRedMessage(message,redId,type);
            }

            @Override
            public void onTransferMessageClicked(JSONObject jsonObject,String id) {

            }

        });

    }
    //上拉加载
    @Override
    public void onRefresh(int direction) {
        // Count before loading, e.g. 20 rows; the load is posted 500 ms later on a Handler bound
        // to the calling (UI) thread, and the spinner is stopped right away rather than when the
        // load ends.
        lastCount=listView.getCount();
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                presenter.loadMoreMessages();
            }
        }, 500);
        refreshlayout.setRefreshing(false);
    }


    //输入监听
    private class MyInputViewLisenter implements ChatInputView.InputViewLisenter {

        /**
         * After 500 ms the list scrolls to whatever the last row index is at that moment, so rows
         * added during the wait are included.
         */
        @Override public void onEditTextUp() {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    listView.smoothScrollToPosition(listView.getCount() - 1);
                }
            }, 500);
        }
        //语音
        @Override public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
            // The recorder's return value decides whether the touch is consumed; once a recording
            // completes, its file path and length go to the presenter to be sent.
            return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {
                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    presenter.sendVoiceMessage(voiceFilePath, voiceTimeLength);
                }
            });
        }
        //send
        @Override public void onSendButtonClicked(String content) {
            presenter.sendTextMessage(content);
        }

        //图片
        @Override public void onAlbumItemClicked()
        {
            presenter.selectPicFromLocal();
        }
        @Override
        public void onPhotoItemClicked() {
            presenter.selectPicFromCamera();
        }

        //位置
        @Override public void onLocationItemClicked() {
            presenter.selectLocation();
        }

        //视频
        @Override public void onVideoItemClicked() {
            presenter.selectVideo();
        }

        @Override public void onCallItemClicked() {
            presenter.selectCall();
        }
        @Override public void onFileItemClicked() {
            presenter.selectFile();
        }

        /**
         * Returning false leaves long clicks on the edit text unconsumed.
         */
        @Override public boolean onEditTextLongClick() {
            return false;
        }


        @Override public void onBigExpressionClicked(Emojicon emojicon) {

        }
        @Override public void onRedPackageItemClicked() {
            presenter.startRedPackageUI();
        }
        @Override public void onTransferItemClicked() {
            presenter.startTransferUI();
        }
        @Override
        public void onCollectionItemClicked() {
            presenter.startCollectionChoose();
        }
        @Override
        public void onFavExpressClicked(EmotionInfo info) {
            presenter.sendFavEmotion(info);
        }
        @Override
        public void onFavExpressLongClicked(final EmotionInfo imageInfo) {
            // A one-item menu whose only entry is Delete; its id is the MenuID ordinal, which is
            // what the click handler compares against.
            ArrayList<AlertMenuInfo> items = new ArrayList<>();
            items.add(new AlertMenuInfo(MenuID.TYPE_DELETE.ordinal(), UIUtils.getString(R.string.delete)));

            // Passing null as the second argument, as with the message menu below.
            HTAlertDialog dialog = new HTAlertDialog(getActivity(), null, items);
            dialog.init(new HTAlertDialog.OnItemClickListner() {
                @Override
                public void onClick(int curId) {
                    if (curId == MenuID.TYPE_DELETE.ordinal()) {
                        presenter.deleteFavEmotion(imageInfo);
                    }
                }
            });
        }
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void showNoMoreMessage() {
        T.showShort("没有更多消息");
        // Resetting here means the next refresh falls into the lastCount == 0 branch and jumps to
        // the newest message.
        lastCount = 0;
    }

    @Override
    public void refreshListView() {
        // The adapter is notified before getCount is read, so the counts below already include the
        // newly added rows.
        adapter.notifyDataSetChanged();
        if(listView.getCount()>0){
            // lastCount is 0 unless a pull-to-load is pending, so every other refresh jumps
            // to the newest message.
            if(lastCount==0){
                listView.setSelection(listView.getCount() - 1);
            }else if(listView.getCount()!=lastCount){
                // Example: 20 rows before the load and 35 after gives pos = 35 - 20 - 1 = 14, the
                // last of the 15 added rows if they were inserted at the top, keeping the earlier
                // first message just below it. If the count did not change, the selection is left
                // untouched.
                int pos = listView.getCount()-lastCount-1;
                listView.setSelection(pos);
            }
        }
        // Cleared after each refresh so that a single load affects only the refresh that follows
        // it.
        lastCount = 0;
    }

    //复制并发送的确认框
    public void showCopyContent(final String type, final String localPath, final HTMessage message, final String thumbBitmap){
        // Confirmation before re-sending copied content; a preview is shown only when type is
        // "image" and thumbBitmap, a string given to Glide as the load source, is non-null. On OK,
        // the same four arguments are passed unchanged to presenter.sendCopyMessage.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialog_view = View.inflate(getActivity(), R.layout.item_dialog_gridview, null);
        TextView alert_title = dialog_view.findViewById(R.id.tv_alert_title);
        TextView alert_context = dialog_view.findViewById(R.id.tv_alert_context);
        TextView alert_ok = dialog_view.findViewById(R.id.tv_ok);
        TextView alert_cancle = dialog_view.findViewById(R.id.tv_cancel);
        ImageView alert_content = dialog_view.findViewById(R.id.iv_alert_content);
        alert_content.setVisibility(View.GONE);
        alert_title.setText(R.string.copy);
        alert_context.setText(R.string.really_copy_and_send);
        builder.setView(dialog_view);
        if("image".equals(type)){
            if(thumbBitmap != null){
                alert_content.setVisibility(View.VISIBLE);
                //使用Glide显示图片
                Glide.with(getActivity()).load(thumbBitmap).diskCacheStrategy(DiskCacheStrategy.ALL).into(alert_content);
            }
        }
        // show() returns the dialog that the button handlers dismiss, so the listeners are
        // attached after it is built.
        final AlertDialog dialog = builder.show();
        alert_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.sendCopyMessage(type,localPath,message,thumbBitmap);
            }
        });
        alert_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //返回结果交给presenter处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter before the superclass sees it, whatever the request
        // code.
        presenter.onResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the long-press menu from per-message flags. Delete is always first, and the others
     * follow in the order Copy, Forward, Collect, Withdraw, Add emotion. Example: a sent plain
     * text gives Delete, Copy, Forward, Collect, Withdraw; a received image gives Delete, Forward,
     * Collect, Add emotion.
     */
    private void showMsgMenuDialog(final HTMessage message, final int index) {
        int type = message.getType();
        int direct = message.getDirect();
        boolean copy = false;
        boolean reback = false;
        boolean forward = true;
        boolean addFavEmotion = false;
        boolean collection= true;

        // Only outgoing messages can be withdrawn; index is passed along so the presenter knows
        // the row position.
        if (direct == HTMessage.Direct.SEND.ordinal()) {
            reback = true;
        }
        if (type == HTMessage.Type.IMAGE.ordinal()) {
            addFavEmotion = true;
        }
        if (type == HTMessage.Type.TEXT.ordinal()) {
            // A missing action attribute reads as 0. Red-packet and transfer texts drop everything
            // but Delete, even when sent by this user.
            int action = message.getIntAttribute("action", 0);
            if(action==HTAction.ACTION_MESSAGE_RED_POCKET||action==HTAction.ACTION_MESSAGE_TRANSFER){
                reback =false;
                addFavEmotion=false;
                forward=false;
                collection=false;
            }else {
                copy = true;
                collection=true;
            }

        }
        final ArrayList<AlertMenuInfo> items = new ArrayList<>();
        items.add(new AlertMenuInfo(MenuID.TYPE_DELETE.ordinal(), UIUtils.getString(R.string.delete)));
        if (copy) {
            items.add(new AlertMenuInfo(MenuID.TYPE_COPY.ordinal(), UIUtils.getString(R.string.copy)));
        }
        if (forward) {
            items.add(new AlertMenuInfo(MenuID.TYPE_FORWARD.ordinal(), UIUtils.getString(R.string.forward)));
        }
        if (collection) {
            items.add(new AlertMenuInfo(MenuID.TYPE_COLLECTION.ordinal(), UIUtils.getString(R.string.attach_collection)));
        }
        if (reback) {
            items.add(new AlertMenuInfo(MenuID.TYPE_REBACK.ordinal(), UIUtils.getString(R.string.reback)));
        }
        if (addFavEmotion) {
            items.add(new AlertMenuInfo(MenuID.TYPE_FAV_EMOTION.ordinal(), UIUtils.getString(R.string.add_fav_emotion)));
        }
        // The index passed on to withdrowMessage is the adapter position of the long-pressed row.
        final HTAlertDialog dialog = new HTAlertDialog(getActivity(), null, items);
        dialog.init(new HTAlertDialog.OnItemClickListner() {
            @Override
            public void onClick(int curId) {
                // Ids are MenuID ordinals on both sides, so reordering the enum stays consistent
                // as long as the ids are created and checked only through it.
                if (curId == MenuID.TYPE_DELETE.ordinal()) {
                    presenter.deleteMessage(message);
                }
                else if (curId == MenuID.TYPE_COPY.ordinal()) {
                    presenter.copyMessage(message);
                }
                else if (curId == MenuID.TYPE_FORWARD.ordinal()) {
                    presenter.forwordMessage(message);
                }
                else if(curId == MenuID.TYPE_COLLECTION.ordinal()){
                    presenter.collectMessage(message);
                }
                else if (curId == MenuID.TYPE_REBACK.ordinal()) {
                    presenter.withdrowMessage(message,index);
                }
                else if (curId == MenuID.TYPE_FAV_EMOTION.ordinal()) {
                    presenter.addToFavEmotion(message);
                }
            }
        });

    }
    // 聊天长按消息
    enum MenuID {
        /**
         * Ordinals of these constants serve as the menu item ids, both here and in the
         * favorite-emotion menu.
         */
        TYPE_DELETE, TYPE_COPY, TYPE_FORWARD, TYPE_COLLECTION,TYPE_REBACK,  TYPE_FAV_EMOTION
    }
    /**
     * Same dialog layout as showCopyContent with the image view hidden; OK dismisses and then asks
     * the presenter to resend this exact message.
     */
    private void showReSendDialog(final HTMessage htMessage){
        //重发提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialog_view = View.inflate(getContext(),R.layout.item_dialog_gridview, null);
        TextView alert_title = dialog_view.findViewById(R.id.tv_alert_title);
        TextView alert_context = dialog_view.findViewById(R.id.tv_alert_context);
        TextView alert_ok = dialog_view.findViewById(R.id.tv_ok);
        TextView alert_cancle = dialog_view.findViewById(R.id.tv_cancel);
        ImageView alert_content = dialog_view.findViewById(R.id.iv_alert_content);
        alert_content.setVisibility(View.GONE);
        alert_title.setText(R.string.prompt);
        alert_context.setText(R.string.resend_text);
        builder.setView(dialog_view);
        final AlertDialog dialog = builder.show();
        alert_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.resendMessage(htMessage);
            }
        });
        alert_cancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
    }
    /**
     * Not a Fragment callback, so the hosting activity has to call it; the activity finishes only
     * when interceptBackPress returns false.
     */
    public void onBackPressed() {
        if (!chatInputView.interceptBackPress())
            getActivity().finish();
    }

    //各种事件的接受
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevMessages(UIMessageEvent evnet) {
        // The first three branches call equals on the event's action, while the later ones call it
        // on the string literal; every other action is ignored.
        if (evnet.getAction().equals("action_message_withdrow")) {
            //消息撤回
            String messageId = (String) evnet.getMsgObject();
            presenter.onMessageWithdrow(messageId);
        } else if (evnet.getAction().equals("ui_message_forword")) {
            //消息转发
            HTMessage message = (HTMessage) evnet.getMsgObject();
            presenter.onMeesageForward(message);
        } else if (evnet.getAction().equals("ui_new_message")) {
            //新消息
            HTMessage message2 =(HTMessage) evnet.getMsgObject();
            presenter.onNewMessage(message2);

        }else if ("ui_message_empty".equals(evnet.getAction())) {
            // A clear-history event applies only when its userId matches this conversation; events
            // for other chats are ignored.
            JSONObject jsonObject = (JSONObject) evnet.getMsgObject();
            String userId=jsonObject.getString("userId");
            if(toChatUsername.equals(userId)){
                presenter.onMessageClear();
            }
        }else if("ui_delete_friend".equals(evnet.getAction())
                ||"ui_removed_from_group".equals(evnet.getAction())) {
            String userid=(String)evnet.getMsgObject();
            // The event can arrive after the fragment has been detached, in which case there is no
            // activity to finish.
            if(getActivity() == null){
                return;
            }
            // The screen closes only if the removed friend or group is the one being viewed.
            if(userid.equals(toChatUsername)){
                getActivity().finish();
            }
        } else if ("action_transfer_success".equals(evnet.getAction())) {
            //发送转账消息
            JSONObject jsonObject = (JSONObject) evnet.getMsgObject();
            // A null payload sends nothing, and the same holds for the red-packet branch below.
            if (jsonObject != null) {
                presenter.sendTransferAccountsMessage(jsonObject);
            }
        } else if ("action_get_red_success".equals(evnet.getAction())) {
            //领取红包
            JSONObject jsonObject= (JSONObject) evnet.getMsgObject();
            if(jsonObject!=null){
                presenter.sendRedOpenMessage(jsonObject);
            }
        }
    }
    //上传的进度条
    @Override
    public void refreshProgressDialog(int value) {
        // 100 means the upload is done: the dialog is dismissed and dropped, so the next upload
        // builds a fresh one. Any other value creates the dialog lazily and sets its progress,
        // e.g. 30 shows 30, then 100 closes it.
        int progress = value;
        if(progress == 100){
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        if(progressDialog == null){
            // Built through the application helper with this fragment's context; the dialog is
            // kept for later progress updates.
            progressDialog = HTApp.getInstance().createProgressDialog(getBaseContext(),"上传中");
        }
        progressDialog.setProgress(progress);
    }
    @Override
    public void onLoad(int value) {

    }

    /**
     * Returns getContext, which is also the context used for the upload progress dialog.
     */
    @Override
    public Context getBaseContext() {
        return getContext();
    }
    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    /**
     * If the presenter starts activities through this fragment, their results arrive in
     * onActivityResult above and are forwarded to presenter.onResult.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }


}
