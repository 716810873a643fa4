/*
 * An Android screen that composes exactly one outgoing message and hands it off instead of sending
 * it through a chat screen. A ChatInputView supplies text, voice and attachment-menu events
 * through MyInputViewLisenter, and the menu actions start picker activities whose results come
 * back to onActivityResult keyed by request code. Every branch builds an HTMessage addressed to
 * chatTo and ends in sendMessage, which stores it as the client's cached message, passes it to
 * HTMessageUtils.getForWordMessage as a single chat and finishes the activity. Photos take an
 * extra hop: compressMore compresses them one at a time with Luban and posts each result to
 * mHandler, which builds the image message on the main thread.
 */
package com.talmeno.lelewl.activity.chat.forward;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.camera.TakePhotoActivity;
import com.talmeno.lelewl.activity.chat.file.browser.FileBrowserActivity;
import com.talmeno.lelewl.activity.chat.location.BaiduMapActivity;
import com.talmeno.lelewl.activity.chat.video.CaptureVideoActivity;
import com.talmeno.lelewl.activity.chat.weight.ChatInputView;
import com.talmeno.lelewl.activity.chat.weight.ExtendInfo;
import com.talmeno.lelewl.activity.chat.weight.emojicon.Emojicon;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.lelewl.utils.CommonUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.ImageUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.VoiceRecorderView;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.ACache;
import com.talmeno.sdk.utils.business.HTMessageUtils;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Each callback path converges on sendMessage, which finishes the activity, so the screen lives
 * for one send.
 */
public class OneKeySendActivity extends BaseActivity {
    private LinearLayout llEmpty;
    private ChatInputView chatInputView; // 输入框
    private VoiceRecorderView voiceRecorderView;
    /**
     * Receiver passed to every HTMessage.create*SendMessage call made here.
     */
    private String chatTo = "0";
    /**
     * Request codes that route picker results in onActivityResult; each start* call below pairs
     * its activity with one of them.
     */
    private static final int REQUEST_CODE_MAP = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_LOCAL = 3;
    private static final int REQUEST_CODE_SELECT_VIDEO = 4;
    private static final int REQUEST_CODE_SELECT_FILE = 5;
    private Context mContext;

    /**
     * Values for Message.what on mHandler; compressMore posts CMD_COMPRESS_SUCCESS with the
     * compressed file path as obj.
     */
    private final int CMD_SEND_PROGRESS = 1000;
    private final int CMD_SEND_SUCCESS = 1001;
    private final int CMD_SEND_FAILED = 1002;
    private final int CMD_COMPRESS_SUCCESS = 1003;
    /**
     * Serialized into each outgoing message's attributes by sendMessage and cleared right after,
     * so extras never carry over into a later message.
     */
    private JSONObject extJSON = new JSONObject();

    /**
     * Six attachment-menu entries (label, icon, menu kind) handed to ChatInputView.initView; the
     * array is static, so it is shared by every instance of this activity.
     */
    private static ExtendInfo[] itemInfosSingle = {
            new ExtendInfo(R.string.attach_take_pic, R.drawable.chat_takepic_selector, ExtendInfo.MENU_TAKEPIC),
            new ExtendInfo(R.string.attach_picture, R.drawable.chat_image_selector, ExtendInfo.MENU_IMAGE),
            new ExtendInfo(R.string.attach_location, R.drawable.chat_location_selector, ExtendInfo.MENU_LOCATION),
            new ExtendInfo(R.string.attach_collection, R.drawable.type_collection, ExtendInfo.MENU_COLLECTION),
            new ExtendInfo(R.string.attach_file, R.drawable.chat_file_selector, ExtendInfo.MENU_FILE),
            new ExtendInfo(R.string.attach_video, R.drawable.chat_video_selector, ExtendInfo.MENU_VIDEO)
    };

    /**
     * Created in initVar during onCreate, so it is bound to the main thread and its handleMessage
     * runs there.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_send);
        // initVar must run first: compressMore, reachable from onActivityResult, posts to mHandler
        // and uses mContext.
        initVar();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initVar() {
        mContext = this;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A CMD_COMPRESS_SUCCESS message carries the compressed image path, which becomes
                // an image message; other codes are ignored.
                switch ( msg.what ) {
                    case CMD_SEND_PROGRESS:
                        HTMessage message = (HTMessage) msg.obj;
                        break;
                    case CMD_COMPRESS_SUCCESS:
                        String path = (String) msg.obj;
                        sendImageMessage(path);
                        break;
                }
            }
        };

    }
    private void initView() {
        setTitle(getString(R.string.onekey_send));

        voiceRecorderView = (VoiceRecorderView) findViewById(R.id.voice_recorder);
        llEmpty = (LinearLayout) findViewById(R.id.llEmpty_layout);
        chatInputView = (ChatInputView) findViewById(R.id.inputView);


        // llEmpty is passed in alongside the menu items; the touch listener below makes a tap on
        // it close the keyboard and call interceptBackPress.
        chatInputView.initView(this, llEmpty, itemInfosSingle);
        chatInputView.setInputViewLisenter(new MyInputViewLisenter());
        llEmpty.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                // Returning false leaves the touch unconsumed, so llEmpty's normal touch handling
                // still runs.
                return false;
            }
        });

    }

    private void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves the screen unchanged.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case REQUEST_CODE_CAMERA: // 发送照片
                    String path = data.getStringExtra("path");
                    // TakePhotoActivity can return a photo or a recorded video; a missing
                    // take_photo extra is treated as a photo because the default is true.
                    Boolean isTakePhoto = data.getBooleanExtra("take_photo", true);
                    if ( isTakePhoto ) {
                        List<String> list = new ArrayList<>();
                        list.add(path);
                        // A single photo still goes through compressMore so camera and album
                        // images follow the same compress-then-send route.
                        compressMore(list);
                    } else {
                        // dur defaults to 0 when the extra is absent.
                        int dur = data.getIntExtra("dur", 0);
                        String thumbPath = data.getStringExtra("thumbPath");
                        try {
                            // The thumbnail file lives in the local thumb directory and is named
                            // "th_" plus the name FileUtil derives from the video's file name,
                            // with a ".png" suffix.
                            String thumbName = FileUtil.getFileNameNoEx(FileUtil.getFileName(path));
                            File thumbFile = new File(HTPathUtils.getInstance().getLocalThumbPath().getAbsolutePath(), "th_" + thumbName + ".png");
                            // A frame is extracted and saved only when the camera returned no
                            // thumbPath; PNG is lossless, so the quality argument 100 has no
                            // effect on the output.
                            if ( TextUtils.isEmpty(thumbPath) ) {
                                FileOutputStream fos = new FileOutputStream(thumbFile);
                                Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(path,
                                        MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                                ThumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();

                                // The scaled bitmap is cached in ACache under the thumbnail's
                                // absolute path, the same string the video message carries as its
                                // thumbnail.
                                Bitmap bitmap = ImageUtils.decodeScaleImage(thumbFile.getAbsolutePath());
                                ACache.get(mContext).put(thumbFile.getAbsolutePath(), bitmap);
                            }
                            sendVideoMessage(path, thumbFile.getAbsolutePath(), dur);
                        } catch ( Exception je ) {
                            je.printStackTrace();
                        }

                    }

                    break;
                case REQUEST_CODE_LOCAL: // 发送本地图片
                    if ( data != null ) {
                        // selectPicFromLocal caps the picker at one photo, but the list form is
                        // kept so compressMore can take it directly.
                        ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if ( photos != null ) {
                            compressMore(photos);
                        }
                    }
                    break;
                case REQUEST_CODE_MAP: // location
                    // Coordinates default to 0 when the map screen omits them.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String address = data.getStringExtra("address");
                    String thumbnailPath = data.getStringExtra("thumbnailPath");
                    // A location is sent only when the address is non-empty and the map thumbnail
                    // file exists; otherwise the user gets a toast.
                    if ( address != null && !address.equals("") & new File(thumbnailPath).exists() ) {
                        sendLocationMessage(latitude, longitude, address, thumbnailPath);
                    } else {
                        T.showShort(R.string.unable_to_get_loaction);
                    }
                    break;
                case REQUEST_CODE_SELECT_VIDEO: // 发送视频
                    if ( data != null ) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        // The file is named "th_video" plus the current time in milliseconds, so
                        // repeated recordings do not overwrite each other's thumbnails.
                        File file = new File(HTPathUtils.getInstance().getLocalThumbPath().getAbsolutePath(), "th_video" + System.currentTimeMillis() + ".png");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                            ThumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();

                            // As in the camera branch, the thumbnail bitmap is cached under its
                            // absolute path before the video message is built.
                            Bitmap bitmap = ImageUtils.decodeScaleImage(file.getAbsolutePath());
                            ACache.get(mContext).put(file.getAbsolutePath(), bitmap);
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case REQUEST_CODE_SELECT_FILE: // send the file
                    if ( data != null ) {
                        String fpath = data.getStringExtra("EXTRA_DATA_PATH");
                        // A plain path such as "/sdcard/a.txt" parses to a Uri with no scheme, so
                        // sendFileByUri keeps the original string as the path.
                        Uri uri = Uri.parse(fpath);
                        if ( uri != null ) {
                            sendFileByUri(uri, fpath);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Allows one photo, without the camera entry or GIFs, and with preview enabled. The
     * chosen paths arrive as SELECTED_PHOTOS.
     */
    public void selectPicFromLocal() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(this, REQUEST_CODE_LOCAL);
    }

    /**
     * The camera is not opened without external storage; the user gets a toast instead.
     */
    public void selectPicFromCamera() {
        if ( !CommonUtils.isSdcardExist() ) {
            T.showShort(R.string.sd_card_does_not_exist);
            return;
        }

        Intent intent = new Intent(mContext, TakePhotoActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public void selectLocation() {
        startActivityForResult(new Intent(mContext, BaiduMapActivity.class), REQUEST_CODE_MAP);
    }

    public void selectVideo() {
        // The recording target is the local video directory plus the current milliseconds with
        // ".mp4"; the capture screen later reports the actual path in its "path" extra.
        String mPath = HTPathUtils.getInstance().getLocalVideoPath().getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4";
        Intent intent = new Intent(mContext, CaptureVideoActivity.class);
        intent.putExtra("EXTRA_DATA_FILE_NAME", mPath);
        startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
    }

    public void selectFile() {
        startActivityForResult(new Intent(mContext, FileBrowserActivity.class), REQUEST_CODE_SELECT_FILE);
    }

    /**
     * Common exit for every message type: apply extJSON as attributes, publish the message on the
     * shared model, hand it to getForWordMessage with the SingleChat ordinal, then close the
     * activity.
     */
    public void sendMessage(HTMessage message) {
        message.setAttributes(extJSON.toJSONString());
        extJSON.clear();
        // Storing the message on the client-wide model is what onEditTextLongClick checks, so it
        // outlives this activity.
        HTClient.getInstance().getHtModel().cachedMsg = message;
        HTMessageUtils.getForWordMessage(this, message, HTMessage.ChatType.SingleChat.ordinal());
        this.finish();
    }

    public void sendTextMessage(String content) {
        HTMessage message = HTMessage.createTextSendMessage(
                chatTo, content);

        sendMessage(message);
    }

    /**
     * Bridges ChatInputView events to this activity; the empty callbacks leave those menu items
     * doing nothing here.
     */
    private class MyInputViewLisenter implements ChatInputView.InputViewLisenter {

        @Override
        public void onSendButtonClicked(String content) {
            sendTextMessage(content);
        }

        @Override
        public void onBigExpressionClicked(final Emojicon emojicon) {

        }

        @Override
        public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
            // The touch stream is delegated to the recorder view; when recording completes, the
            // file path and length become a voice message and the activity closes.
            return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    sendVoiceMessage(voiceFilePath, voiceTimeLength);
                }
            });
        }

        @Override
        public boolean onEditTextLongClick() {
            // Reports the long click as handled only while a cached message exists on the shared
            // model.
            if ( HTClient.getInstance().getHtModel().cachedMsg != null ) {
                return true;
            }
            return false;
        }

        @Override
        public void onEditTextUp() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }

        @Override
        public void onAlbumItemClicked() {
            selectPicFromLocal();
        }

        @Override
        public void onPhotoItemClicked() {
            selectPicFromCamera();
        }

        @Override
        public void onLocationItemClicked() {
            selectLocation(); // 位置
        }

        @Override
        public void onTransferItemClicked() {

        }

        @Override
        public void onVideoItemClicked() {
            selectVideo(); // 视频
        }

        @Override
        public void onCallItemClicked() {
        }

        @Override
        public void onFileItemClicked() {
            selectFile();
        }

        @Override
        public void onFavExpressClicked(EmotionInfo emotionInfo) {

        }

        @Override
        public void onFavExpressLongClicked(EmotionInfo emotionInfo) {

        }

        @Override
        public void onCollectionItemClicked() {
            T.showShort("我的收藏");
        }

        @Override
        public void onRedPackageItemClicked() {
        }
    }


    /**
     * The full image is decoded so that its width and height can be read after EXIF rotation.
     */
    private void sendImageMessage(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        int degree = readPictureDegree(filePath);
        // A 4000x3000 file tagged ROTATE_90 comes back as 3000x4000, so the attributes describe
        // the image as it is displayed.
        bitmap = rotateBitmap(bitmap, degree);

        HTMessage message = HTMessage.createImageSendMessage(chatTo, filePath, 0);
        message.setAttribute("width", "" + bitmap.getWidth());
        message.setAttribute("height", "" + bitmap.getHeight());

        this.sendMessage(message);
    }

    public void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        HTMessage message = HTMessage.createVideoSendMessage(
                chatTo,
                videoPath, thumbPath, videoLength);

        sendMessage(message);
    }

    /**
     * Resolves fPath to a local file path, checks existence and size, then sends it as a file
     * message.
     */
    private void sendFileByUri(Uri uri, String fPath) {
        String filePath = fPath;

        // Content URIs are looked up through the MediaStore DATA column; filePath is reset to null
        // first so a failed or empty query ends in the "does not exist" toast.
        if ( "content".equalsIgnoreCase(uri.getScheme()) ) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            filePath = null;

            try {
                cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if ( cursor.moveToFirst() ) {
                    filePath = cursor.getString(column_index);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }

        } else if ( "file".equalsIgnoreCase(uri.getScheme()) ) {
            // File URIs use their path directly; any other scheme, including none, keeps fPath
            // unchanged.
            filePath = uri.getPath();
        }

        if ( filePath == null ) {
            T.showShort(R.string.File_does_not_exist);
            return;
        }

        File file = new File(filePath);

        if ( file == null || !file.exists() ) {
            T.showShort(R.string.File_does_not_exist);
            return;
        }
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes: a file of exactly that size is sent,
        // one byte more is rejected with a toast.
        if ( file.length() > 10 * 1024 * 1024 ) {
            T.showShort(R.string.The_file_is_not_greater_than_10_m);
            return;
        }
        sendFileMessage(filePath, file.length());
    }

    /**
     * fileSize comes from File.length in sendFileByUri, after the size check.
     */
    private void sendFileMessage(String filePath, long fileSize) {
        HTMessage message = HTMessage.createFileSendMessage(
                chatTo, filePath, fileSize);
        sendMessage(message);
    }

    public void sendVoiceMessage(String filePath, int length) {
        HTMessage message = HTMessage.createVoiceSendMessage(
                chatTo, filePath, length);
        sendMessage(message);
    }

    private void sendLocationMessage(double latitude, double longitude, String locationAddress, String thumbPath) {
        HTMessage message = HTMessage.createLocationSendMessage(chatTo, latitude, longitude, locationAddress, thumbPath);
        sendMessage(message);
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        // Only the three pure rotation tags map to degrees; normal, mirrored or transposed
        // orientations, and any read error, give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch ( orientation ) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return degree;
    }

    /*
     * 旋转图片
     * @param bitmap
     * @param rotate
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // With no rotation or no bitmap, the input is returned as is and not recycled.
        if ( rotate == 0 || bitmap == null )
            return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mt = new Matrix();
        // The rotation pivots on the center; createBitmap with this matrix sizes the result to the
        // rotated bounds, so 90 or 270 degrees swaps width and height.
        mt.setRotate(rotate, w / 2, h / 2);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mt, true);
        // After a real rotation the source bitmap is recycled, so callers must keep only the
        // returned bitmap.
        if ( bitmap != null ) {
            bitmap.recycle();
            bitmap = null;
        }
        return newBitmap;
    }

    /**
     * Compresses the photos strictly one after another: only the first task is posted, and each
     * success posts the next, so image messages reach mHandler in list order.
     */
    private void compressMore(List<String> photos) {
        final LinkedList<Runnable> taskList = new LinkedList<>();
        // Tasks run on a Handler bound to the calling thread, here the main thread through
        // onActivityResult, while Luban does the compression work itself.
        final Handler taskHandler = new Handler();
        for ( String mPath : photos ) {
            // Each Task stores its own path, so every queued runnable compresses the photo it was
            // created for.
            class Task implements Runnable {
                String path;

                Task(String p) {
                    this.path = p;
                }

                @Override
                public void run() {
                    Luban.get(mContext)
                            .load(new File(path))
                            .putGear(Luban.THIRD_GEAR)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // The compressed path is routed through mHandler so
                                    // sendImageMessage runs on the main thread.
                                    Message message = OneKeySendActivity.this.mHandler.obtainMessage();
                                    message.what = CMD_COMPRESS_SUCCESS;
                                    message.obj = file.getPath();
                                    OneKeySendActivity.this.mHandler.sendMessage(message);

                                    // With photos A, B and C, A's success posts B, and B's success
                                    // posts C; once the queue is empty the chain stops.
                                    if (!taskList.isEmpty()) {
                                        Runnable runnable = taskList.pop();
                                        taskHandler.post(runnable);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }).launch();
                }
            }
            // 每张图片压缩完成后再开始下一张，保持发送顺序
            taskList.add(new Task(mPath));
        }
        // photos must contain at least one path, because pop on an empty LinkedList throws
        // NoSuchElementException.
        Runnable task = taskList.pop();
        taskHandler.post(task);
    }
}
