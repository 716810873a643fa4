/*
 * Records a short video with the system camera into the file named by the EXTRA_DATA_FILE_NAME
 * extra, with a 10 second limit. When the camera returns OK and the file exists, the duration is
 * read with MediaMetadataRetriever and returned with the path. In every case the activity then
 * finishes, so a cancelled or failed capture ends with the default canceled result.
 */
package com.talmeno.lelewl.activity.chat.video;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.talmeno.lelewl.activity.login.BaseActivity;

import java.io.File;

/**
 * 录制小视频：交给系统相机录到 EXTRA_DATA_FILE_NAME，返回 path 与 dur（秒）
 */
public class CaptureVideoActivity extends BaseActivity {
    private static final int REQUEST_CODE_CAPTURE = 1;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("EXTRA_DATA_FILE_NAME");
        // The camera is launched only on first creation; after the activity is recreated, the
        // pending result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)))
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && new File(path).exists()) {
            int dur = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration metadata is in milliseconds and is cut down to whole seconds, so
                // "9870" gives 9.
                dur = ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
            } catch (RuntimeException ignored) {
                // 读不出时长时按 0 秒
            } finally {
                try {
                    // Release is guarded separately so a failure there cannot stop the result from
                    // being set.
                    retriever.release();
                } catch (Exception ignored) {
                    // 已释放
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("dur", dur));
        }
        finish();
    }
}
