/*
 * Lists the image and video messages exchanged with one user or group, and opens a chosen one from
 * local storage. The message list is read once in onCreate and kept final so the click listener
 * can index it. A parallel list of labels feeds a plain text adapter, so a row position is also an
 * index into the messages. A click checks that the message's local file still exists before it
 * starts the image viewer or the video player.
 */
package com.talmeno.lelewl.activity.chat.chatfile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.video.VideoPlayActivity;
import com.talmeno.lelewl.activity.moments.BigImageActivity;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.model.HTMessageVideoBody;
import com.talmeno.lelewl.activity.login.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天文件：与某人（或某群）聊天中的图片和视频；extras: withUserId, chatType
 */
public class ChatFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(getString(R.string.chat_files));
        // Both extras come from the caller: chatType falls back to 0 when it is absent, and a
        // missing withUserId is passed on as null.
        final List<HTMessage> messages = HTDatabaseManager.getInstance().getVideoImageMessageWithOne(
                getIntent().getStringExtra("withUserId"), getIntent().getIntExtra("chatType", 0));
        List<String> names = new ArrayList<>();
        for (HTMessage message : messages) {
            // Any message whose type is not IMAGE is cast to a video body, here and in the click
            // handler, so the query must return only these two kinds.
            names.add(message.getType() == HTMessage.Type.IMAGE.ordinal()
                    ? "[图片] " + ((HTMessageImageBody) message.getBody()).getFileName()
                    : "[视频] " + ((HTMessageVideoBody) message.getBody()).getFileName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        ((ViewGroup) findViewById(R.id.contentFrame)).addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HTMessage message = messages.get(position);
                if (message.getType() == HTMessage.Type.IMAGE.ordinal()) {
                    String path = ((HTMessageImageBody) message.getBody()).getLocalPath();
                    // A null or empty path, or a path whose file no longer exists, shows a toast
                    // instead of opening the viewer.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        T.showShort(R.string.File_does_not_exist);
                        return;
                    }
                    // The viewer gets a one-element array that starts at page 0, with isNetUrl
                    // false so it loads the path from disk.
                    startActivity(new Intent(ChatFileActivity.this, BigImageActivity.class)
                            .putExtra("images", new String[]{path}).putExtra("page", 0).putExtra("isNetUrl", false));
                } else {
                    HTMessageVideoBody body = (HTMessageVideoBody) message.getBody();
                    if (TextUtils.isEmpty(body.getLocalPath()) || !new File(body.getLocalPath()).exists()) {
                        T.showShort(R.string.File_does_not_exist);
                        return;
                    }
                    startActivity(new Intent(ChatFileActivity.this, VideoPlayActivity.class)
                            .putExtra("videoName", body.getFileName()).putExtra("videoPath", body.getLocalPath()));
                }
            }
        });
    }
}
