/*
 * Binds one video message into a chat row holder. initView shows the duration and a thumbnail,
 * taken from the local thumbnail file or else downloaded with HTMessageUtils.loadMessageFile.
 * Tapping the bubble plays the local video, or first fetches it with HTMessageUtils.prepareFile
 * while the progress wheel shows. Downloaded paths are written back to the message database. The
 * image view is tagged with the message id, so a recycled holder never shows another message's
 * thumbnail.
 */
package com.talmeno.lelewl.activity.chat.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.ChatAdapter;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageVideoBody;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.io.File;

/**
 * 聊天列表中的视频消息：缩略图、时长；点击播放，本地没有视频时先下载（显示进度）
 */
public class ChatViewVideo {
    private final HTMessage message;
    private final Activity activity;
    private final ChatAdapter.ChatViewHolder holder;
    private final ChatAdapter adapter;

    public ChatViewVideo(HTMessage message, String chatTo, Activity activity, ChatAdapter.ChatViewHolder holder, ChatAdapter adapter) {
        this.message = message;
        this.activity = activity;
        this.holder = holder;
        this.adapter = adapter;
    }

    public void initView() {
        final HTMessageVideoBody body = (HTMessageVideoBody) message.getBody();
        // The duration is shown followed by a double-quote mark, so 8 shows as 8".
        holder.tvDuration.setText(body.getVideoDuration() + "\"");
        // Resets the wheel and image, since a recycled holder may still show a previous message.
        holder.mProgressWheel.setVisibility(View.GONE);
        holder.ivContent.setImageResource(R.drawable.default_image);
        // The message id tag is checked again when an async thumbnail arrives.
        holder.ivContent.setTag(R.id.image, message.getMsgId());
        String thumb = body.getLocalPathThumbnail();
        if (!TextUtils.isEmpty(thumb) && new File(thumb).exists()) {
            showThumb(thumb);
        } else if (!TextUtils.isEmpty(body.getThumbnailRemotePath())) {
            HTMessageUtils.loadMessageFile(message, true, activity, new Loaded() {
                public void onTransObj(Object obj) {
                    // The callback object is the message with its thumbnail path filled in; it is
                    // saved to the database only if that file exists.
                    final String path = ((HTMessageVideoBody) ((HTMessage) obj).getBody()).getLocalPathThumbnail();
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        HTClient.getInstance().getMessageManager().updateMessageInDB((HTMessage) obj);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Skips the update if the holder has been rebound to another
                                // message in the meantime.
                                if (TextUtils.equals(message.getMsgId(), (String) holder.ivContent.getTag(R.id.image))) {
                                    showThumb(path);
                                }
                            }
                        });
                    }
                }
            });
        }
        holder.reBubble.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String localPath = body.getLocalPath();
                // If the video is already stored locally it plays at once, with no download.
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    play(body.getFileName(), localPath);
                    return;
                }
                // The wheel stays visible until the download reports success or error.
                holder.mProgressWheel.setVisibility(View.VISIBLE);
                HTMessageUtils.prepareFile(activity, message, new Loaded() {
                    public void onTransObj(Object obj) {
                        final HTMessage loaded = (HTMessage) obj;
                        final String path = ((HTMessageVideoBody) loaded.getBody()).getLocalPath();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                holder.mProgressWheel.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                    // Copies the downloaded body onto the bound message so later
                                    // taps find the local path, then saves it and redraws the
                                    // list.
                                    message.setBody(loaded.getBody());
                                    HTClient.getInstance().getMessageManager().updateMessageInDB(message);
                                    adapter.notifyDataSetChanged();
                                    play(body.getFileName(), path);
                                }
                            }
                        });
                    }

                    public void onError(String error) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                holder.mProgressWheel.setVisibility(View.GONE);
                                T.showShort(R.string.Failed_to_download_file);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showThumb(String path) {
        // Looks in ACache under the file path first; on a miss it decodes a scaled bitmap and
        // caches it, and if decoding fails the default image stays.
        Bitmap bitmap = ACache.get(activity).getAsBitmap(path);
        if (bitmap == null) {
            bitmap = ImageUtils.decodeScaleImage(path);
            if (bitmap != null) {
                ACache.get(activity).put(path, bitmap);
            }
        }
        if (bitmap != null) {
            holder.ivContent.setImageBitmap(bitmap);
        }
    }

    private void play(String name, String path) {
        activity.startActivity(new Intent(activity, VideoPlayActivity.class).putExtra("videoName", name).putExtra("videoPath", path));
    }

    /**
     * Gives empty onSuccess, onError and onProgress and leaves onTransObj abstract, so each use
     * only writes the result handler.
     */
    private abstract static class Loaded implements HTClient.HTCallBack {
        public void onSuccess() {
        }

        /**
         * The thumbnail load does not override this, so a failed thumbnail download leaves the
         * default image without any message.
         */
        public void onError(String error) {
        }

        public void onProgress(int progress) {
        }
    }
}
