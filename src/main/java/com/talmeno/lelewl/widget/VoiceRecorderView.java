/*
 * Hold-to-talk recorder driven by a button's touch events that the caller forwards to
 * onPressToSpeakBtnTouch. A press starts an AMR-NB MediaRecorder writing to a new file, moving
 * updates the hint text, and release stops recording and either deletes the file or passes its
 * path and whole-second length to the callback. The view itself is the hint: startRecording makes
 * it visible and stopRecording hides it again. A non-null recorder marks a live recording between
 * those two calls.
 */
package com.talmeno.lelewl.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;

/**
 * 按住说话：按下开始录音，上滑取消，松开结束；不足 1 秒不发送
 */
public class VoiceRecorderView extends TextView {
    /**
     * Non-null only between a successful startRecording and the next stopRecording.
     */
    private MediaRecorder recorder;
    /**
     * Stays set after stopping, so the ACTION_UP branch can still delete or report the file.
     */
    private String voiceFilePath;
    /**
     * Wall-clock time when recording began, used by stopRecording for the length.
     */
    private long startTime;

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * Returns true for down, move and up so the gesture keeps arriving here; every other action
     * returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // event.getY() is in the touched view's coordinates, so a negative value means the
                // finger has slid above its top edge.
                setText(event.getY() < 0 ? R.string.release_to_cancel : R.string.move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Starting failed on ACTION_DOWN, so there is no recording to stop or file to
                // handle.
                if (recorder == null) {
                    return true;
                }
                // Stopping first finishes and releases the recorder before the file is deleted or
                // handed on.
                int length = stopRecording();
                if (event.getY() < 0) {
                    new File(voiceFilePath).delete();
                } else if (length < 1) {
                    new File(voiceFilePath).delete();
                    T.showShort(R.string.recording_too_short);
                } else {
                    recorderCallback.onVoiceRecordComplete(voiceFilePath, length);
                }
                return true;
            // Any other action, such as ACTION_CANCEL, abandons a live recording and deletes its
            // file.
            default:
                if (recorder != null) {
                    stopRecording();
                    new File(voiceFilePath).delete();
                }
                return false;
        }
    }

    private void startRecording() {
        // The file is named after the current time in ms inside the local voice directory, so each
        // press gets a new file.
        voiceFilePath = HTPathUtils.getInstance().getLocalVoicePath().getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr";
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFilePath);
            recorder.prepare();
            recorder.start();
            // Taken only after start succeeds, so the length counts actual recording time.
            startTime = System.currentTimeMillis();
            setText(R.string.move_up_to_cancel);
            setVisibility(VISIBLE);
        } catch (Exception e) {
            // Leaving recorder null makes the later ACTION_UP return without stopping or deleting
            // anything.
            recorder = null;
            T.showShort(R.string.recording_failed);
        }
    }

    /** @return 录音秒数 */
    private int stopRecording() {
        // Hides the hint first, whether or not stop succeeds.
        setVisibility(GONE);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // 录音过短时 stop 会抛出
        }
        // Always released and nulled, even when stop threw, so the next press starts a fresh
        // recorder.
        recorder.release();
        recorder = null;
        // Integer division truncates, e.g. 2999 ms gives 2.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * Called only for recordings released at or below the button's top edge and at least one
     * second long.
     */
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
