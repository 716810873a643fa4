/*
 * Opens the device camera in onResume. Button clicks take a picture or record video into the save
 * folder, and the listeners get the results and failures.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;

/**
 * Stand-in for the cjt2325 camera view (not served; a device): the device camera through
 * android.hardware.Camera. "拍照" takes a picture, "录像" starts and stops a recording (at most
 * setDuration seconds) into the save folder; "返回"/"更多" are the left and right buttons. A camera that
 * cannot be opened is reported to the error listener.
 */
public class JCameraView extends FrameLayout {
    private JCameraListener cameraListener;
    private ErrorListener errorListener;
    private ClickListener leftListener, rightListener;
    private int duration = 10;
    private String saveVideoPath;
    private Camera camera;
    private MediaRecorder recorder;
    private String videoPath;
    private long recordStart;

    /**
     * Builds a bar of four plain buttons with no camera preview. The library's view shows a live
     * preview with one capture button, tapped for a photo and held for a video.
     */
    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("返回", new OnClickListener() {
            public void onClick(View v) {
                if (leftListener != null) leftListener.onClick();
            }
        }));
        bar.addView(button("拍照", new OnClickListener() {
            public void onClick(View v) {
                capture();
            }
        }));
        bar.addView(button("录像", new OnClickListener() {
            public void onClick(View v) {
                if (recorder == null) startRecord(); else stopRecord();
            }
        }));
        bar.addView(button("更多", new OnClickListener() {
            public void onClick(View v) {
                if (rightListener != null) rightListener.onClick();
            }
        }));
        addView(bar);
    }

    private Button button(String text, OnClickListener l) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }

    public void setDuration(int seconds) {
        duration = seconds;
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setJCameraLisenter(JCameraListener l) {
        cameraListener = l;
    }

    public void setErrorLisenter(ErrorListener l) {
        errorListener = l;
    }

    public void setLeftClickListener(ClickListener l) {
        leftListener = l;
    }

    public void setRightClickListener(ClickListener l) {
        rightListener = l;
    }

    public void onResume() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null && errorListener != null) {
            errorListener.onError();
        }
    }

    public void onPause() {
        if (recorder != null) {
            stopRecord();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void capture() {
        if (camera == null) return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera c) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && cameraListener != null) {
                    cameraListener.captureSuccess(bitmap);
                }
            }
        });
    }

    private void startRecord() {
        if (camera == null) return;
        videoPath = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setMaxDuration(duration * 1000);
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            recorder = null;
            // Every failure while preparing or starting the recorder ends up here. The library
            // uses this callback for a missing microphone permission.
            if (errorListener != null) errorListener.AudioPermissionError();
        }
    }

    private void stopRecord() {
        long length = System.currentTimeMillis() - recordStart;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // 录制过短时 stop 会抛出
        }
        recorder.release();
        recorder = null;
        if (cameraListener != null) {
            cameraListener.recordSuccess(videoPath, ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND), length);
        }
    }
}
