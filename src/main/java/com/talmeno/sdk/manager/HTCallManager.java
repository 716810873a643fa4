/*
 * Routes incoming calls from the Hyphenate (EMClient) call manager to the app's call screens and
 * ends active calls on request. The constructor registers the instance on the event bus and then,
 * through init, registers CallReceiver for the SDK's incoming-call broadcast and attaches a state
 * listener that only logs each state. When that broadcast arrives, CallReceiver reads the caller
 * and call type from the intent and opens the video or voice activity. Close undoes both
 * registrations, so it belongs at the end of an instance's life.
 */
package com.talmeno.sdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.talmeno.lelewl.activity.chat.easecall.VideoCallActivity;
import com.talmeno.lelewl.activity.chat.easecall.VoiceCallActivity;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.SocketMessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HTCallManager {
    private final String TAG =HTCallManager.class.getSimpleName();
    private Context appContext;
    private CallReceiver callReceiver;
    /**
     * Public call flags that Close clears back to false.
     */
    public boolean isVoiceCalling;
    public boolean isVideoCalling;

    public HTCallManager(Context context){
        this.appContext = context;
        EventBusUtil.register(this);
        init();
    }

    /**
     * Must run at most once per instance and only after the constructor, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    public void Close(){
        isVoiceCalling = false;
        isVideoCalling = false;
        appContext.unregisterReceiver(callReceiver);
        EventBusUtil.unregister(this);
    }


    private void init() {
        // The filter matches only the action string the SDK uses for its incoming-call broadcast,
        // so CallReceiver receives nothing else.
        IntentFilter callfilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        //注册通话广播接收者
        appContext.registerReceiver(callReceiver, callfilter);

        // 注册通话状态监听
        EMClient.getInstance().callManager().addCallStateChangeListener(new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                LogUtil.log(TAG,"---CallState---"+callState);
                // Each state is logged and then ignored, since every case breaks without acting.
                switch (callState) {
                    case CONNECTING: // 正在连接对方
                        break;
                    case CONNECTED: // 双方已经建立连接
                        break;

                    case ACCEPTED: // 电话接通成功
                        break;
                    case DISCONNECTED: // 电话断了
                        break;
                    case NETWORK_UNSTABLE:
                        break;
                    case NETWORK_NORMAL:
                        break;
                }
            }
        });
    }


    public class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Without an SDK connection the broadcast is dropped and no call screen opens.
            if (!EMClient.getInstance().isConnected()) {
                return;
            }
            //拨打方username
            String from = intent.getStringExtra("from");
            //call type
            String type = intent.getStringExtra("type");
            // Only the exact type "video" opens the video screen, and any other value, null
            // included, falls through to the voice screen. FLAG_ACTIVITY_NEW_TASK is needed in
            // both branches because a receiver's context is not an Activity.
            if ("video".equals(type)) { //视频通话
                context.startActivity(new Intent(context, VideoCallActivity.class).
                        putExtra("userId", from).putExtra("is_coming_call", true).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            } else { //音频通话
                context.startActivity(new Intent(context, VoiceCallActivity.class).
                        putExtra("userId", from).putExtra("is_coming_call", true).
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public void endCall() {
        try {
            // Only a CONNECTED or ACCEPTED call is ended and other states are left as they are. Exceptions are
            // swallowed so that callers such as logout carry on.
            EMCallStateChangeListener.CallState state = EMClient.getInstance().callManager().getCallState();
            if(state == EMCallStateChangeListener.CallState.CONNECTED
                    || state == EMCallStateChangeListener.CallState.ACCEPTED)
                EMClient.getInstance().callManager().endCall();
        } catch (Exception ignored) {

        }
    }

    /**
     * Empty subscriber run on a background thread; it gives the class a subscriber method for the
     * event bus registration done in the constructor.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRevMessages(SocketMessageEvent response) {

    }

}
