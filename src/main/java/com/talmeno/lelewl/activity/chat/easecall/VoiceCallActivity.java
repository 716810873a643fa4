/*
 * Runs one call screen for a peer named in the extras, either ringing for an incoming call or
 * dialing out. The call manager reports state changes, which are passed to the UI thread and drive
 * the screen. ACCEPTED starts the timer and hides the answer button, and the first DISCONNECTED
 * writes a call record into the local chat and closes the screen. The listener is added in
 * onCreate before any outgoing call is placed and removed in onDestroy. Subclasses change only
 * isVideo and makeCall.
 */
package com.talmeno.lelewl.activity.chat.easecall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.business.HTMessageUtils;

/**
 * 语音通话：extra userId（对方）与 is_coming_call（来电）。来电可接听或挂断，去电可挂断；
 * 通话状态来自环信通话管理，挂断后在聊天里留下一条通话记录（action 10004）
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The peer's id; it is protected so that subclasses can dial it in makeCall.
     */
    protected String userId;
    protected boolean isComingCall;
    private TextView tv_call_state;
    private View btn_answer_call;
    /**
     * Stays 0 until the call is accepted; saveCallRecord reads 0 as a call that was never
     * answered.
     */
    private long acceptedTime;
    /**
     * Set on the first DISCONNECTED, so a repeated state or the exception path in onClick cannot
     * save a second record or finish twice.
     */
    private boolean ended;

    private final EMCallStateChangeListener callStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(final CallState callState, CallError error) {
            // The call manager may report from another thread, so view updates are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallState(callState);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        userId = getIntent().getStringExtra("userId");
        isComingCall = getIntent().getBooleanExtra("is_coming_call", false);
        User user = HTClient.getInstance().getContactManager().getContact(userId);
        ((TextView) findViewById(R.id.tv_nick)).setText(user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : userId);
        tv_call_state = (TextView) findViewById(R.id.tv_call_state);
        btn_answer_call = findViewById(R.id.btn_answer_call);
        btn_answer_call.setOnClickListener(this);
        findViewById(R.id.btn_hangup_call).setOnClickListener(this);
        // Registered before makeCall so that no early state change from the outgoing call is
        // missed.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
        if (isComingCall) {
            tv_call_state.setText(R.string.call_ringing);
        } else {
            btn_answer_call.setVisibility(View.GONE);
            tv_call_state.setText(R.string.call_calling);
            try {
                // If dialing throws, the error message is shown and the screen closes without
                // saving a record.
                makeCall();
            } catch (HyphenateException e) {
                T.showShort(e.getMessage());
                finish();
            }
        }
    }

    protected boolean isVideo() {
        return false;
    }

    protected void makeCall() throws HyphenateException {
        EMClient.getInstance().callManager().makeVoiceCall(userId);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_answer_call) {
                EMClient.getInstance().callManager().answerCall();
            } else if (isComingCall && EMClient.getInstance().callManager().getCallState() == EMCallStateChangeListener.CallState.RINGING) {
                EMClient.getInstance().callManager().rejectCall();
            } else {
                EMClient.getInstance().callManager().endCall();
            }
        } catch (HyphenateException e) {
            // 通话已不在：直接结束
            onCallState(EMCallStateChangeListener.CallState.DISCONNECTED);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the hang-up button, so leaving the screen also ends or rejects the call.
        onClick(findViewById(R.id.btn_hangup_call));
    }

    private void onCallState(EMCallStateChangeListener.CallState state) {
        if (state == EMCallStateChangeListener.CallState.ACCEPTED) {
            acceptedTime = System.currentTimeMillis();
            btn_answer_call.setVisibility(View.GONE);
            tv_call_state.setText(R.string.call_talking);
        } else if (state == EMCallStateChangeListener.CallState.DISCONNECTED && !ended) {
            ended = true;
            saveCallRecord();
            finish();
        }
    }

    /** 通话记录：来电记在对方发来的一侧，去电记在自己发出的一侧 */
    private void saveCallRecord() {
        String text;
        if (acceptedTime > 0) {
            // Duration in whole seconds from acceptance. For example, 125 seconds gives 125/60 = 2
            // and 125%60 = 5, which formats as 02:05.
            long seconds = (System.currentTimeMillis() - acceptedTime) / 1000;
            text = getString(R.string.call_ended, String.format("%02d:%02d", seconds / 60, seconds % 60));
        } else {
            text = getString(R.string.call_missed);
        }
        String me = HTApp.getInstance().getUserInfo().getUserId();
        HTMessage message = isComingCall
                ? HTMessageUtils.createBaseCallMessage(HTMessage.ChatType.SingleChat.ordinal(), HTMessage.Direct.RECEIVE.ordinal(), userId, me, text)
                : HTMessageUtils.createBaseCallMessage(HTMessage.ChatType.SingleChat.ordinal(), HTMessage.Direct.SEND.ordinal(), me, userId, text);
        // Only the video subclass adds the is_video_call attribute to the record.
        if (isVideo()) {
            message.setAttribute("is_video_call", "1");
        }
        HTClient.getInstance().getMessageManager().saveMessage(message, false);
        // The record is saved first and then posted as a ui_new_message event for any listening
        // chat view.
        EventBusUtil.sendEvent(new UIMessageEvent("ui_new_message", message));
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        super.onDestroy();
    }
}
