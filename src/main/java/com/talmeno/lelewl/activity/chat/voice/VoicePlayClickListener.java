/*
 * Plays the voice attachment of a chat message when its bubble is clicked, and keeps at most one
 * clip playing app-wide. Three static fields hold that shared state: the playing message id, a
 * playing flag and the listener that owns the player. A click first stops whatever is playing, and
 * if that was this same message the click ends there, so a second click works as stop. Otherwise
 * the clip plays from its local file, or is downloaded first and then played on the UI thread.
 * Playing a received, unacked clip marks it acked and stores it, and stopping clears the shared
 * state and refreshes the adapter.
 */
package com.talmeno.lelewl.activity.chat.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.manager.SettingsManager;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageVoiceBody;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.io.File;

/**
 * 语音消息的播放：同一时间只播放一条，再点正在播放的一条则停止；本地没有文件时先下载
 */
public class VoicePlayClickListener implements View.OnClickListener {
    /**
     * Static so any listener can see what is playing; set together with isPlaying and
     * currentPlayListener in playVoice and cleared together in stopPlayVoice.
     */
    public static String playMsgId;
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;

    private final HTMessage message;
    private final ImageView voiceIconView;
    private final ImageView iv_read_status;
    private final BaseAdapter adapter;
    private final Activity activity;
    /**
     * A new player is created for each playback, and it is released and nulled on stop or when
     * setup fails.
     */
    private MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation;

    public VoicePlayClickListener(HTMessage message, String chatTo, ImageView voiceIconView, ImageView iv_read_status, BaseAdapter adapter, Activity activity) {
        this.message = message;
        this.voiceIconView = voiceIconView;
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Compared before stopping, because stopPlayVoice nulls playMsgId.
            boolean same = message.getMsgId().equals(playMsgId);
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        HTMessageVoiceBody body = (HTMessageVoiceBody) message.getBody();
        // Plays directly only when a local path is recorded and that file still exists; otherwise
        // the file is fetched.
        if (!TextUtils.isEmpty(body.getLocalPath()) && new File(body.getLocalPath()).exists()) {
            playVoice(body.getLocalPath());
            return;
        }
        HTMessageUtils.prepareFile(activity, message, new HTClient.HTCallBack() {
            public void onSuccess() {
            }

            public void onError(String error) {
                T.showShort(R.string.Failed_to_download_file);
            }

            public void onProgress(int progress) {
            }

            // The loaded message's body is copied into this message and saved, so the next click
            // finds the local path. Playback is posted through runOnUiThread. If the file is still
            // missing, nothing happens.
            public void onTransObj(Object obj) {
                final HTMessage loaded = (HTMessage) obj;
                final String path = ((HTMessageVoiceBody) loaded.getBody()).getLocalPath();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    message.setBody(loaded.getBody());
                    HTClient.getInstance().getMessageManager().updateMessageInDB(message);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            playVoice(path);
                        }
                    });
                }
            }
        });
    }

    private void playVoice(String filePath) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Speaker setting on: normal mode, speakerphone on, ring stream. Off: in-communication
        // mode, speakerphone off, voice-call stream.
        if (SettingsManager.getInstance().getSettingMsgSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            // Shared state is set only after prepare, so a bad path or failed prepare leaves it as
            // it was.
            isPlaying = true;
            playMsgId = message.getMsgId();
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
            // 收到的语音播放后即为已听
            if (message.getDirect() == HTMessage.Direct.RECEIVE.ordinal()
                    && message.getStatus() != HTMessage.Status.ACKED.ordinal()) {
                message.setStatus(HTMessage.Status.ACKED.ordinal());
                HTClient.getInstance().getMessageManager().updateMessageInDB(message);
                // The read-status view is optional; null means the row has none to hide.
                if (iv_read_status != null) {
                    iv_read_status.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // Frees the half-set-up player before the error message.
            mediaPlayer.release();
            mediaPlayer = null;
            T.showShort(R.string.play_voice_failed);
        }
    }

    private void showAnimation() {
        // With no icon view, playback runs without animation, and voiceAnimation stays null, which
        // stopPlayVoice checks for.
        if (voiceIconView == null) {
            return;
        }
        voiceIconView.setImageResource(message.getDirect() == HTMessage.Direct.RECEIVE.ordinal() ? R.anim.voice_from_icon : R.anim.voice_to_icon);
        // The resource is read back as an AnimationDrawable, so voice_from_icon and voice_to_icon
        // must be animation lists.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Reached on completion, or through currentPlayListener when any voice bubble is clicked. It
     * restores the still icon by direction, frees the player and clears all shared state.
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (voiceIconView != null) {
            voiceIconView.setImageResource(message.getDirect() == HTMessage.Direct.RECEIVE.ordinal() ? R.drawable.ad1 : R.drawable.adj);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        playMsgId = null;
        currentPlayListener = null;
        // Redraws the list so rows reflect the cleared playing state.
        adapter.notifyDataSetChanged();
    }
}
