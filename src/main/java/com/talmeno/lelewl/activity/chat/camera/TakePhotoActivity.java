/*
 * Opens a full-screen camera that either takes a photo or records a video, then returns the
 * outcome to the caller as the activity result. The maximum recording length comes from the user's
 * level, and the video save folder is created before the camera view is given it. A photo is
 * written as a PNG by saveBitmap, and a video's first frame is saved and cached as a thumbnail.
 * The result carries "take_photo" and "path" for both cases, plus "dur" and, when a frame exists,
 * "thumbPath" for videos. If permissions are missing they are requested; once granted, the
 * activity is recreated, and any denial closes it.
 */
package com.talmeno.lelewl.activity.chat.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.runtimepermissions.PermissionsManager;
import com.talmeno.lelewl.runtimepermissions.PermissionsResultAction;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.LevelPermissionUtils;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoActivity extends BaseActivity {

    private JCameraView mJCameraView;

    /**
     * Recording limit handed to the camera view; it stays at 10 when the level-based lookup below
     * throws.
     */
    private int duration = 10;

    /**
     * Camera, storage write and audio are all requested together, because both photo and video
     * capture go through the same view.
     */
    private String[] requestPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //Translucent
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //Set full screen
        setContentView(R.layout.activity_take_photo);
        initView();
        initListener();
        // Runs after the view is configured, so a grant can only take effect through the recreate
        // in getPermission.
        getPermission();
    }

    public void initView() {
        mJCameraView = (JCameraView) findViewById(R.id.cameraview);
        try {
            // The user level string is parsed and passed to getVideoMins, and the result is
            // multiplied by 60; for example, a result of 3 gives 180. A parse or lookup failure is
            // recorded and the default is kept.
            duration = LevelPermissionUtils.getVideoMins(Integer.parseInt(HTApp.getInstance().getUserInfo().getUserlevel())) * 60;
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
        mJCameraView.setDuration(duration);

        // The folder is created first so the camera view gets an existing directory for its
        // recordings.
        File videoFile = HTPathUtils.getInstance().getLocalVideoPath();
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }
        mJCameraView.setSaveVideoPath(HTPathUtils.getInstance().getLocalVideoPath().getPath());
    }

    public void initListener() {
        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //Save the captured picture locally first
                String path = saveBitmap(bitmap, HTPathUtils.getInstance().getLocalImagePath().getPath());
                Intent intent = new Intent();
                intent.putExtra("take_photo", true);
                intent.putExtra("path", path);
                // For a photo, "path" is empty if saveBitmap failed.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame, long dur) {
                // Get video address and video screenshot
                Intent intent = new Intent();
                intent.putExtra("take_photo", false);
                intent.putExtra("path", url);
                // Integer division drops the remainder; for example, 4500 becomes 4.
                intent.putExtra("dur", (int) (dur / 1000));
                if (firstFrame != null) {
                    String fileName = FileUtil.getFileNameNoEx(FileUtil.getFileName(url));
                    // For a url ending in "clip.mp4", the thumbnail file becomes "th_clip.png" in
                    // the thumb directory.
                    fileName = "th_" + fileName + ".png";
                    String thumbSaveDir = HTPathUtils.getInstance().getLocalThumbPath().getAbsolutePath();
                    String thumbPath = ImageUtils.SavaBitmapToSDCard(thumbSaveDir, fileName, firstFrame);
                    // The frame is also kept in ACache under its saved path, so later lookups by
                    // thumbPath can find the bitmap without reading the file.
                    ACache.get(TakePhotoActivity.this).put(thumbPath, firstFrame);
                    intent.putExtra("thumbPath", thumbPath);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Camera and audio errors are only logged, and the screen stays open.
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                LogUtil.log(TAG, "111");

            }

            @Override
            public void AudioPermissionError() {
                LogUtil.log(TAG, "111");
            }
        });

        //Left button to return click
        mJCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                LogUtil.log(TAG, "111");
                finish();
            }
        });

        // The right button only logs and does not close the screen.
        mJCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                LogUtil.log(TAG, "111");
            }
        });
    }

    public void getPermission() {
        if (!PermissionsManager.getInstance().hasAllPermissions(this, requestPermissions)) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, requestPermissions, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    // After a 500 ms delay the activity is recreated, so onCreate runs again and
                    // rebuilds the camera view with the permissions now held.
                    UIUtils.postTaskDelay(new Runnable() {
                        @Override
                        public void run() {
                            recreate();
                        }
                    }, 500);
                }

                @Override
                public void onDenied(String permission) {
                    // A single denied permission ends the activity without setting a result.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the camera view; onPause below does the same on the
        // way out.
        if (null != mJCameraView) {
            mJCameraView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mJCameraView) {
            mJCameraView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the bitmap as a PNG into galleryPath, named from DateUtils.getNowTimeName, and
     * returns its absolute path, or "" when opening or writing the file throws.
     */
    public String saveBitmap(Bitmap b, String galleryPath) {
        String path = "";
        File folder = new File(galleryPath);
        String photoName = DateUtils.getNowTimeName() + ".png";
        File f = new File(folder, photoName);
        // An existing file with the same name is removed, so the new image replaces it rather than
        // being appended to an old file.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The path is set only after the stream is flushed and closed, so any exception before
            // that leaves the empty string to be returned.
            path = f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

}
