/*
 * Fills a favorites list row for a video message. It shows the duration and loads a thumbnail from
 * a bitmap cache, then a local file, then the server. It wires the row click either to the adapter
 * listener or to playing the video. The row's image view is tagged with the message id before any
 * async load, and late thumbnail callbacks draw only if the tag still matches, because list rows
 * are reused for other messages. Playback downloads the video first when no local file exists,
 * then starts the player once it arrives.
 */
package com.talmeno.lelewl.activity.main.collection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.video.VideoPlayActivity;
import com.talmeno.lelewl.activity.main.collection.adapter.FavoAdapter;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageVideoBody;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频
 */
public class FavChatViewVideo {

    /**
     * Message whose video body is shown; the downloads save or update this same message.
     */
    private HTMessage htMessage;

    private String chatTo;
    private Activity activity;
    private FavoAdapter.ViewHolder holder;

    /**
     * The trailing adapter is not kept.
     */
    public FavChatViewVideo(HTMessage htMessage, String chatTo, Activity activity, FavoAdapter.ViewHolder holder, BaseAdapter adapter) {
        this.htMessage = htMessage;
        this.chatTo = chatTo;
        this.activity = activity;
        this.holder = holder;

    }


    /**
     * Type 1 routes the row click to mListen with position 0; any other type plays the video or
     * downloads it.
     */
    public void initView(int type, FavoAdapter.FavItemClickListen mListen) {
        HTMessageVideoBody htMessageVideoBody = (HTMessageVideoBody) htMessage.getBody();
        //设置长度
        int videoLegth = htMessageVideoBody.getVideoDuration();

        // The stored duration is multiplied by 1000 before DateUtils.toTime, so 75 becomes 75000.
        // A duration of zero or less hides the label with GONE.
        if (videoLegth > 0) {
            String length = DateUtils.toTime(videoLegth * 1000);
            holder.tv_video_long.setText(length);
        } else {
            holder.tv_video_long.setVisibility(View.GONE);
        }
        // Resetting to the default image and tagging the view with the msg id comes before the
        // loads, so a reused row never shows a stale thumbnail and async callbacks can check
        // ownership.
        holder.iv_video.setImageResource(R.drawable.default_image);
        holder.iv_video.setTag(R.id.iv_video, htMessage.getMsgId());
        String cachePath = htMessageVideoBody.getLocalPathThumbnail();
        // Source order: an ACache bitmap keyed by the thumbnail path, then the file on disk
        // through Glide, then the server.
        if (cachePath != null) {
            Bitmap bitmap = ACache.get(activity).getAsBitmap(cachePath);
            if (bitmap == null) {
                if (FileUtil.isFileExist(cachePath)) {
                    Glide.with(activity).load(cachePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(holder.iv_video);
                } else {
                    loadThumbnailFromServer();
                }
            } else {
                holder.iv_video.setImageBitmap(bitmap);
            }
        } else {
            loadThumbnailFromServer();
        }
        // The local path is captured at bind time, but whether the file exists is checked only
        // when the row is clicked.
        String localPath = htMessageVideoBody.getLocalPath();
        if (type == 1) {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListen.onFavitemClick(0, htMessage);
                }
            });

        } else {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the file exists it opens VideoPlayActivity with name and path extras;
                    // otherwise it downloads first, and the player starts on arrival.
                    if (FileUtil.isFileExist(localPath)) {
                        Intent intent = new Intent(activity, VideoPlayActivity.class);
                        intent.putExtra("videoName", htMessageVideoBody.getFileName());
                        intent.putExtra("videoPath", localPath);
                        activity.startActivity(intent);
                    } else {
                        loadVideoFromServer();
                    }
                }
            });
        }

    }

    //加载缩略图
    private void loadThumbnailFromServer() {
        // Passes true here and false in loadVideoFromServer. Only onTransObj acts; success, error
        // and progress are ignored.
        HTMessageUtils.loadMessageFile(htMessage, true, activity, new HTClient.HTCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTransObj(Object obj) {

                final HTMessage msg = (HTMessage) obj;
                final HTMessageVideoBody htMessageVideoBody = (HTMessageVideoBody) msg.getBody();
                // The bound message is saved through the message manager before any thumbnail is
                // drawn.
                HTClient.getInstance().getMessageManager().saveMessage(htMessage, false);
                // If no thumbnail file arrived but the video exists locally, a FULL_SCREEN_KIND
                // frame is written as a PNG to the thumbnail path and rescaled by ImageUtils, then
                // drawn. If neither file exists, the default image stays.
                if (FileUtil.isFileExist(htMessageVideoBody.getLocalPathThumbnail())) {
                    // Drawing is posted to the UI thread, because Glide's into() must run there
                    // and this callback's thread is not assumed.
                    ThreadUtil.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the row was reused for another message before the download
                            // finished, this check skips drawing the wrong thumbnail.
                            if (TextUtils.equals(htMessage.getMsgId(), (String) holder.iv_video.getTag(R.id.iv_video))) {
                                Glide.with(activity).load(htMessageVideoBody.getLocalPathThumbnail()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(holder.iv_video);
                            }
                        }
                    });
                } else {
                    try {
                        if (FileUtil.isFileExist(htMessageVideoBody.getLocalPath())) {
                            File thumbPath = new File(htMessageVideoBody.getLocalPathThumbnail());
                            FileOutputStream fos = new FileOutputStream(thumbPath.getAbsolutePath());
                            ThumbnailUtils.createVideoThumbnail(htMessageVideoBody.getLocalPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND).compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            ImageUtils.decodeScaleImage(thumbPath.getAbsolutePath());
                            ThreadUtil.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.equals(htMessage.getMsgId(), (String) holder.iv_video.getTag(R.id.iv_video))) {
                                Glide.with(activity).load(htMessageVideoBody.getLocalPathThumbnail()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(holder.iv_video);
                            }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // 记录崩溃信息
                        CrashHandler.getInstance().RecordException(ex);
                    }

                }
            }
        });
    }


    //加载原图
    private void loadVideoFromServer() {
        HTMessageUtils.loadMessageFile(htMessage, false, activity, new HTClient.HTCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTransObj(Object obj) {
                // A null result does nothing. Otherwise the message is marked updated and the
                // player opens with the downloaded path.
                if (obj != null) {
                    HTMessage msg = (HTMessage) obj;
                    HTMessageVideoBody htMessageVideoBody = (HTMessageVideoBody) msg.getBody();
                    HTClient.getInstance().getMessageManager().updateSuccess(htMessage);
                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                    intent.putExtra("videoName", htMessageVideoBody.getFileName());
                    intent.putExtra("videoPath", htMessageVideoBody.getLocalPath());
                    activity.startActivity(intent);
                }

            }
        });
    }

}
