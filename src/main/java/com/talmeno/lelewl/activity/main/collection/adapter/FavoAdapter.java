/*
 * Binds favorited chat messages to the rows of a list, one shared row layout per message, with the
 * sender's name, avatar and time and a content section for the message type. getView reuses a
 * ViewHolder, hides every section, then reveals and fills the section for the message type through
 * the show* helpers. mType decides what a tap does: at 1, taps go to the FavItemClickListen;
 * otherwise they open the content itself (a file, the large image, voice playback or a map). Every
 * row reports long presses to the listener. Image bitmaps are cached in ACache under the message
 * id, and missing files are fetched through HTMessageUtils.prepareFile callbacks.
 */
package com.talmeno.lelewl.activity.main.collection.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.location.BaiduMapActivity;
import com.talmeno.lelewl.activity.chat.voice.VoicePlayClickListener;
import com.talmeno.lelewl.activity.main.collection.FavChatViewVideo;
import com.talmeno.lelewl.activity.showbigimage.ShowBigImageActivity;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.OpenFileUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageFileBody;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.model.HTMessageLocationBody;
import com.talmeno.sdk.model.HTMessageTextBody;
import com.talmeno.sdk.model.HTMessageVoiceBody;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoAdapter extends BaseAdapter {

    /**
     * Replaced by the list passed to the constructor, so the adapter reads the caller's list
     * directly and sees its later changes.
     */
    private List<HTMessage> favList = new ArrayList<>();
    private Context context;
    private FavItemClickListen mListen;
    /**
     * Click mode: 1 routes taps to mListen, while any other value makes file, image, voice and
     * location rows open their content.
     */
    private int mType;

    public FavoAdapter(Context context, List<HTMessage> favList, int mType) {
        this.context = context;
        this.favList = favList;
        this.mType = mType;
    }

    /**
     * Must be called before rows are tapped or long-pressed, since the click and long-click
     * handlers call mListen without a check.
     */
    public void setListen(FavItemClickListen mListen) {
        this.mListen = mListen;
    }

    @Override
    public int getCount() {
        return favList.size();
    }

    @Override
    public HTMessage getItem(int position) {
        return favList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id no longer matches its message once the
        // list is reordered.
        return position;
    }

    /**
     * Receives taps in mode 1 and long presses in every mode, with the row's message as the second
     * argument.
     */
    public interface FavItemClickListen {
        void onFavitemClick(int position, HTMessage fav);

        void onFavitemLongClick(int position, HTMessage fav);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favo, parent, false);
        }
        // A recycled view already carries its holder in the tag; a null tag means the view was
        // just inflated and its subviews must be looked up once.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.fav_root = (LinearLayout) convertView.findViewById(R.id.fav_root);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.ll_text = (LinearLayout) convertView.findViewById(R.id.ll_text);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);

            holder.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

            holder.rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
            holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            holder.tv_voice_name = (TextView) convertView.findViewById(R.id.tv_voice_name);
            holder.tv_voice_long = (TextView) convertView.findViewById(R.id.tv_voice_long);

            holder.rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            holder.iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);
            holder.tv_video_long = (TextView) convertView.findViewById(R.id.tv_video_long);

            holder.rl_file = (RelativeLayout) convertView.findViewById(R.id.rl_file);
            holder.iv_file = (ImageView) convertView.findViewById(R.id.iv_file);
            holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);

            holder.rl_location = (RelativeLayout) convertView.findViewById(R.id.rl_location);
            holder.tv_location_name = (TextView) convertView.findViewById(R.id.tv_location_name);
            holder.tv_location_info = (TextView) convertView.findViewById(R.id.tv_location_info);
            convertView.setTag(holder);
        }
        // Recycled rows may still show the previous message's section, so all six are hidden
        // before one is shown again.
        holder.ll_text.setVisibility(View.GONE);
        holder.ll_image.setVisibility(View.GONE);
        holder.rl_voice.setVisibility(View.GONE);
        holder.rl_video.setVisibility(View.GONE);
        holder.rl_file.setVisibility(View.GONE);
        holder.rl_location.setVisibility(View.GONE);
        // Clears a tap handler left by the previous message; types whose helpers set none (text
        // outside mode 1, voice outside mode 1) end up with a row that ignores taps.
        holder.fav_root.setOnClickListener(null);

        final HTMessage message = getItem(position);
        String name = "";
        String url = "";
        // Any failure in the lookup (for instance a missing local user) is recorded and leaves
        // name and url empty, so the row shows a blank name and the placeholder avatar.
        try {
            User user = null;
            // Messages sent by the signed-in user take the profile held by the app; others are
            // looked up among locally stored users by sender id.
            if (message.getFrom().equals(HTApp.getInstance().getUserInfo().getUserId())) {
                user = HTApp.getInstance().getUserInfo();
            } else {
                user = HTClient.getInstance().getHtModel().getUserInfoInLocal(message.getFrom());
            }
            name = user.getNick();
            String avator = user.getAvatar();
            url = avator;
            // Avatars stored as relative paths are prefixed with a base URL; empty values and
            // values already starting with http are used unchanged.
            if (!TextUtils.isEmpty(avator) && !avator.startsWith("http")) {
                url = "http://files.example/" + avator;
            }
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
        holder.tv_name.setText(name);
        // The local time is handed to Date, which treats it as milliseconds since the epoch.
        holder.tv_time.setText(DateUtils.getTimestampString(new Date(message.getLocalTime())));

        // With url empty after a failed lookup, Glide shows the placeholder drawable.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_user_avatar)
                .into(holder.iv_head);

        // Types are compared by the ordinal of HTMessage.Type; text and voice are handled in this
        // chain and the other four in the next, so a type outside these six shows only the header.
        if (message.getType() == HTMessage.Type.TEXT.ordinal()) {
            holder.ll_text.setVisibility(View.VISIBLE);
            HTMessageTextBody body = (HTMessageTextBody) message.getBody();
            holder.tv_text.setText(body.getContent());

            if (mType == 1) {
                holder.fav_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text is the only type whose tap passes the real row position; the other
                        // helpers pass 0.
                        mListen.onFavitemClick(position, message);
                    }
                });
            }
        } else if (message.getType() == HTMessage.Type.VOICE.ordinal()) {
            showVoiceView(message, holder);
        }

        if (message.getType() == HTMessage.Type.IMAGE.ordinal()) {
            showImageView(message, holder);
        } else if (message.getType() == HTMessage.Type.VIDEO.ordinal()) {
            showVideoView(message, holder);
        } else if (message.getType() == HTMessage.Type.FILE.ordinal()) {
            showFileView(message, holder);
        } else if (message.getType() == HTMessage.Type.LOCATION.ordinal()) {
            showLocationView(message, holder);
        }

        // Returning true consumes the long press, so no click follows on release.
        holder.fav_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mListen.onFavitemLongClick(position, message);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Shows the file name and a readable size; outside mode 1 a tap opens the local copy if it
     * exists and otherwise downloads it first.
     */
    private void showFileView(final HTMessage message, ViewHolder holder) {
        holder.rl_file.setVisibility(View.VISIBLE);
        final HTMessageFileBody fileBody = (HTMessageFileBody) message.getBody();
        String file_size = getPrintSize(fileBody.getFileSize());
        final String fileName = fileBody.getFileName();
        holder.tv_file_name.setText(fileName);
        holder.tv_file_size.setText(file_size);

        final String localPath = fileBody.getLocalPath();
        final String remotePath = fileBody.getRemotePath();
        if (mType == 1) {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position argument here is 0 for every row, so only the message
                    // identifies the tapped item.
                    mListen.onFavitemClick(0, message);
                }
            });
        } else {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty local path and a path whose file has been deleted both lead to the
                    // download.
                    if (!TextUtils.isEmpty(localPath)) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            OpenFileUtils.openFile(file, context);
                        } else {
                            downLoadFile(fileBody, message, remotePath, fileName);
                        }
                    } else {
                        downLoadFile(fileBody, message, remotePath, fileName);
                    }
                }
            });
        }
    }

    /**
     * Shows a spinner that cannot be cancelled until prepareFile reports back; success, error and
     * the transferred object each dismiss it.
     */
    private void downLoadFile(final HTMessageFileBody htMessageFileBody, HTMessage message, String remotePath, String fileName) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.downwaiting));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Progress updates are ignored, so the spinner stays indeterminate for the whole download.
        HTMessageUtils.prepareFile(context, message, new HTClient.HTCallBack() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                LogUtil.log("aa", "aa");
            }

            @Override
            public void onError(String msg) {
                progressDialog.dismiss();
                // The toast appends the file name right after the failure text.
                T.showShort(context.getString(R.string.Failed_to_download_file) + htMessageFileBody.getFileName());
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onTransObj(Object obj) {
                progressDialog.dismiss();
                // Reads the local path from the same body object passed in; the file opens only if
                // that path now names an existing file, and otherwise nothing further happens.
                File file = new File(htMessageFileBody.getLocalPath());
                if (file.exists()) {
                    OpenFileUtils.openFile(file, context);
                }

            }
        });

    }

    /**
     * Formats a byte count with B, KB, MB or GB; MB and GB values have two digits after the point,
     * truncated rather than rounded.
     */
    public static String getPrintSize(long size) {
        // 如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
        if (size < 1024) {
            return String.valueOf(size) + " B";
        } else {
            // Integer division drops the remainder, so 1536 bytes becomes 1 and prints as 1 KB.
            size = size / 1024;
        }
        // 如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
        // 因为还没有到达要使用另一个单位的时候
        // 接下去以此类推
        if (size < 1024) {
            // Values here are whole kilobytes from 1 to 1023.
            return String.valueOf(size) + " KB";
        }
        // 此时 size 仍以 KB 为单位，MB 的小数部分从 KB 算出
        if (size < 1024 * 1024) {
            // 因为如果以MB为单位的话，要保留最后1位小数，
            // 因此，把此数乘以100之后再取余
            size = size * 100 / 1024;
            // Worked example: 1,572,864 bytes is 1536 KB, 1536 times 100 divided by 1024 is 150,
            // giving 1.50 MB; 1070 KB gives 104, and the padding zero makes it 1.04 MB.
            return String.valueOf((size / 100)) + "."
                    + (size % 100 < 10 ? "0" : "")
                    + String.valueOf((size % 100)) + " MB";
        } else {
            // 否则如果要以GB为单位的，先除于1024再作同样的处理
            size = size / 1024 * 100 / 1024;
            // Worked example: 2,147,483,648 bytes is 2,097,152 KB, then 2048 MB, times 100 is
            // 204800, divided by 1024 is 200, giving 2.00 GB.
            return String.valueOf((size / 100)) + "."
                    + (size % 100 < 10 ? "0" : "")
                    + String.valueOf((size % 100)) + " GB";
        }
    }

    /**
     * Shows the placeholder first, then a bitmap from the cache, from the local file, or from a
     * download, in that order.
     */
    private void showImageView(final HTMessage message, ViewHolder holder) {
        holder.ll_image.setVisibility(View.VISIBLE);
        holder.iv_image.setImageResource(R.drawable.default_image);
        // The message id stored on the image view lets the download callback check that the view,
        // which may since have been recycled, still belongs to this message.
        holder.iv_image.setTag(R.id.iv_image, message.getMsgId());

        HTMessageImageBody body = (HTMessageImageBody) message.getBody();
        final String finalLocalPath = body.getLocalPath();
        if (!TextUtils.isEmpty(finalLocalPath)) {
            // A cache hit skips decoding; on a miss the local file is decoded and cached, and a
            // failed decode leaves the placeholder showing.
            Bitmap bitmap = ACache.get(context.getApplicationContext()).getAsBitmap(message.getMsgId());
            if (bitmap == null) {
                File mixPath = new File(finalLocalPath);
                if (mixPath.exists()) {
                    bitmap = ImageUtils.decodeScaleImage(finalLocalPath);
                    if (bitmap != null) {
                        ACache.get(context.getApplicationContext()).put(message.getMsgId(), bitmap);
                        holder.iv_image.setImageBitmap(bitmap);
                    }
                } else {
                    downLoadImageFromServer(message, holder.iv_image);
                }
            } else {
                holder.iv_image.setImageBitmap(bitmap);
            }
        } else {
            downLoadImageFromServer(message, holder.iv_image);
        }
        if (mType == 1) {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListen.onFavitemClick(0, message);
                }
            });
        } else {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file is checked again at tap time because it may have been removed after
                    // the row was bound.
                    if (TextUtils.isEmpty(finalLocalPath) || !new File(finalLocalPath).exists()) {
                        downLoadBigImageAndOpen(message);
                    } else {
                        context.startActivity(new Intent(context, ShowBigImageActivity.class).putExtra("localPath", finalLocalPath));
                    }

                }
            });
        }

    }

    /**
     * Downloads the image and puts it in the given view when it arrives; messages without a remote
     * path are skipped, and errors leave the placeholder in place.
     */
    private void downLoadImageFromServer(final HTMessage htMessage, final ImageView imageView) {
        String remotePath = ((HTMessageImageBody) htMessage.getBody()).getRemotePath();
        // 文件未上传成功时不下载
        if (!TextUtils.isEmpty(remotePath)) {
            HTMessageUtils.prepareFile(context, htMessage, new HTClient.HTCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onProgress(int progress) {
                }

                //下载图片并且显示出来
                @Override
                public void onTransObj(Object message) {
                    // The callback hands back a message whose body holds the downloaded file's
                    // local path.
                    HTMessage mMessage = (HTMessage) message;
                    HTMessageImageBody imageBody = (HTMessageImageBody) mMessage.getBody();
                    // Copying that body into the listed message makes later binds find the local
                    // file instead of downloading again.
                    htMessage.setBody(imageBody);
                    final String localPath = imageBody.getLocalPath();
                    if (!TextUtils.isEmpty(localPath)) {
                        File fileExit = new File(localPath);
                        if (fileExit.exists()) {
                            final Bitmap bitmap = ImageUtils.decodeScaleImage(localPath);
                            HTClient.getInstance().getMessageManager().saveMessage(mMessage, false);
                            ACache.get(context.getApplicationContext()).put(mMessage.getMsgId(), bitmap);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Applies the bitmap only if the view still carries this
                                    // message's id, so a recycled row never shows another
                                    // message's image.
                                    if (TextUtils.equals(htMessage.getMsgId(), (CharSequence) imageView.getTag(R.id.iv_image))) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    /**
     * Downloads the full image into the local image folder under its file name and opens it in the
     * viewer; nothing happens when the remote path or the file name is empty.
     */
    private void downLoadBigImageAndOpen(final HTMessage message) {
        HTMessageImageBody htMessageImageBody = (HTMessageImageBody) message.getBody();
        final String finalRemotePath = htMessageImageBody.getRemotePath();
        final String fileName = htMessageImageBody.getFileName();
        if (!TextUtils.isEmpty(finalRemotePath) && !TextUtils.isEmpty(fileName)) {
            final String filePath = HTPathUtils.getInstance().getLocalImagePath().getAbsolutePath()
                    + "/" + fileName;
            HTMessageUtils.prepareFile(context, message, new HTClient.HTCallBack() {
                //下载图片并且打开
                @Override
                public void onTransObj(Object obj) {
                    // Works only if the file landed at the expected path; if not, the tap ends
                    // silently.
                    File file = new File(filePath);
                    if (file.exists()) {
                        final Bitmap bmp = ImageUtils.decodeScaleImage(filePath);
                        ACache.get(context.getApplicationContext()).put(message.getMsgId(), bmp);
                        // Storing the new path in the body, refreshing the list on the UI thread
                        // and saving the message let later taps open the file without downloading
                        // again.
                        htMessageImageBody.setLocalPath(filePath);
                        message.setBody(htMessageImageBody);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        HTClient.getInstance().getMessageManager().saveMessage(message, false);
                        context.startActivity(new Intent(context, ShowBigImageActivity.class).putExtra("localPath", filePath));
                    }
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    /**
     * Shows the voice section and its duration; outside mode 1 the play icon starts playback
     * instead of the whole row.
     */
    private void showVoiceView(final HTMessage message, final ViewHolder holder) {
        holder.rl_voice.setVisibility(View.VISIBLE);

        HTMessageVoiceBody mVoiceBody = (HTMessageVoiceBody) message.getBody();
        // A missing body leaves the section visible but empty, with no handlers set.
        if (mVoiceBody == null) {
            return;
        }

        if (mVoiceBody.getAudioDuration() > 0) {
            holder.tv_voice_long.setVisibility(View.VISIBLE);
            holder.tv_voice_long.setText(mVoiceBody.getAudioDuration() + "秒");
            holder.tv_voice_name.setText("语音");
            holder.tv_voice_name.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the labels' space in the layout while hiding them for messages with
            // no positive duration.
            holder.tv_voice_long.setVisibility(View.INVISIBLE);
            holder.tv_voice_name.setVisibility(View.INVISIBLE);
        }

        if (mType == 1) {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListen.onFavitemClick(0, message);
                }
            });
        } else {
            holder.iv_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a VoicePlayClickListener for this message with the adapter and the
                    // Activity and runs its click at once with the row view.
                    new VoicePlayClickListener(message, message.getChatWith(), null, null, FavoAdapter.this, (Activity) context).onClick(holder.fav_root);
                }
            });
            // addOnAttachStateChangeListener needs API level 12, so older systems skip the
            // stop-on-detach behaviour.
            if (Build.VERSION.SDK_INT >= 12) {
                holder.rl_voice.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // When the voice row leaves the window, for example by scrolling off
                        // screen, any voice that is playing is stopped.
                        if (VoicePlayClickListener.currentPlayListener != null
                                && VoicePlayClickListener.isPlaying) {
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        }
                    }
                });
            }
        }

    }

    private void showVideoView(HTMessage message, ViewHolder holder) {
        holder.rl_video.setVisibility(View.VISIBLE);
        // Video binding is handed to FavChatViewVideo with the holder, the adapter and the context
        // cast to an Activity; mType and mListen are passed along to initView.
        FavChatViewVideo favChatViewVideo = new FavChatViewVideo(message, message.getChatWith(), (Activity) context, holder, this);
        favChatViewVideo.initView(mType, mListen);
    }

    /**
     * Shows the address; outside mode 1 a tap opens the map screen with latitude, longitude,
     * address and an action value of "1".
     */
    private void showLocationView(final HTMessage message, ViewHolder holder) {
        holder.rl_location.setVisibility(View.VISIBLE);
        final HTMessageLocationBody locationBody = (HTMessageLocationBody) message.getBody();
        holder.tv_location_info.setText(locationBody.getAddress());

        if (mType == 1) {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListen.onFavitemClick(0, message);
                }
            });
        } else {
            holder.fav_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BaiduMapActivity.class);
                    intent.putExtra("latitude", locationBody.getLatitude());
                    intent.putExtra("longitude", locationBody.getLongitude());
                    intent.putExtra("address", locationBody.getAddress());
                    intent.putExtra("action", "1");
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Caches the lookups of a row's subviews in the view's tag; instances are also handed to
     * FavChatViewVideo, so its fields are shared with that class.
     */
    public static class ViewHolder {
        public LinearLayout fav_root;
        public TextView tv_name;
        public ImageView iv_head;
        public TextView tv_time;

        LinearLayout ll_text;
        public TextView tv_text;

        public LinearLayout ll_image;
        public ImageView iv_image;

        public RelativeLayout rl_voice;
        public ImageView iv_voice;
        public TextView tv_voice_name;
        public TextView tv_voice_long;

        public RelativeLayout rl_video;
        public ImageView iv_video;
        public ImageView iv_video_play;
        public TextView tv_video_long;

        public RelativeLayout rl_file;
        public ImageView iv_file;
        public TextView tv_file_name;
        public TextView tv_file_size;

        public RelativeLayout rl_location;
        public TextView tv_location_name;
        public TextView tv_location_info;
    }
}
