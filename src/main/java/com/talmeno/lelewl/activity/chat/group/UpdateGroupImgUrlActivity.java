/*
 * Shows a group's picture on a plain screen. A default image is placed first. getGroupHeadPic is
 * then asked for the picture of the groupId extra, and when its onTransObj callback passes back a
 * non-empty file path, the decoded file replaces the default. The other callbacks are empty, so an
 * error leaves the default image in place.
 */
package com.talmeno.lelewl.activity.chat.group;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.sdk.client.HTClient;

/**
 * 群头像：显示由成员头像拼成的九宫格图（入口在群设置里隐藏）
 */
public class UpdateGroupImgUrlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(getIntent().getStringExtra("groupName"));
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.default_avatar);
        ((FrameLayout) findViewById(R.id.contentFrame)).addView(imageView);
        HTClient.getInstance().getGroupManager().getGroupHeadPic(getIntent().getStringExtra("groupId"), new HTClient.HTCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onTransObj(final Object path) {
                // The view update is posted with runOnUiThread, so it touches the ImageView on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path != null && !"".equals(path)) {
                            // If the file cannot be decoded, decodeFile returns null and the image
                            // is cleared.
                            imageView.setImageBitmap(BitmapFactory.decodeFile((String) path));
                        }
                    }
                });
            }
        });
    }
}
