/*
 * Reuses the voice call screen and its state handling, but reports itself as video so the saved
 * record is tagged, and places a video call instead.
 */
package com.talmeno.lelewl.activity.chat.easecall;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 视频通话：与语音通话相同的界面与状态，呼出时发起视频通话
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void makeCall() throws HyphenateException {
        EMClient.getInstance().callManager().makeVideoCall(userId);
    }
}
