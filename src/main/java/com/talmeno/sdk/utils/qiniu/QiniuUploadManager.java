/*
 * Uploads files to Qiniu storage through one shared UploadManager and reports outcomes to an
 * optional OnUploadCallback. For videos, a background thread first extracts a micro thumbnail and
 * writes it as a PNG in the local thumbnail directory. It uploads the thumbnail under a "th_" key
 * ending in ".png" and starts the main upload only after that succeeds. Other files go straight to
 * the main upload. Each upload gets its own token from QiniuSign, signed for the key it is stored
 * under.
 */
package com.talmeno.sdk.utils.qiniu;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class QiniuUploadManager {

    private final String TAG = QiniuUploadManager.class.getSimpleName();

    private UploadManager manager;

    private static final QiniuUploadManager instance = new QiniuUploadManager();

    private QiniuUploadManager(){
        // With these settings a 1 MB file goes in four 256 KB pieces, while a 400 KB file is sent
        // in one request.
        Configuration configuration = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的尺寸。
                .putThreshhold(512 * 1024)  // 启用分片上传阀值。
                .connectTimeout(10) // 链接超时。
                .responseTimeout(60) // 服务器响应超时。
                .build();
        manager = new UploadManager(configuration);
    }

    public static QiniuUploadManager getInstance(){
        return instance;
    }

    public void upload(final String fileName, final String filePath, final String extra, final boolean isVideo, final OnUploadCallback callback){
        if(isVideo){
            // Thumbnail extraction and the PNG write run on this new thread rather than the
            // caller's, so a thumbnail failure is reported from this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String thumbName = "th_" + FileUtil.getFileNameNoEx(fileName) + ".png";
                    // The thumbnail token is signed for the thumbnail key but carries the same
                    // extra text as the main file.
                    final String thToken = QiniuSign.getInstance().signFile(thumbName, extra);
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    String thPath = bitmap == null ? null : saveBitmap(bitmap, thumbName);
                    // A null bitmap and a failed save both end here with thumbResult(false), and
                    // the main file is not uploaded.
                    if(thPath == null){
                        if(callback != null)
                            callback.thumbResult(false, thumbName);
                        return;
                    }
                    manager.put(thPath, thumbName, thToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if(callback != null)
                                callback.thumbResult(info.isOK(), thumbName);
                            // When the thumbnail upload fails, the main file is skipped, so
                            // uploadResult is never called and the caller sees only
                            // thumbResult(false).
                            if(info.isOK()){
                                _upload(fileName, filePath, extra, callback);
                            }
                        }
                    }, null);
                }
            }).start();
        } else {
            _upload(fileName, filePath, extra, callback);
        }
    }

    /**
     * Signs a token for fileName, then puts filePath under that same key, and passes the library's
     * error text through as the result message.
     */
    private void _upload(String fileName, final String filePath, String extra, final OnUploadCallback callback){
        final String upToken = QiniuSign.getInstance().signFile(fileName, extra);
        manager.put(filePath, fileName, upToken, new UpCompletionHandler() {
            @Override
            public void complete(final String key, final ResponseInfo info, JSONObject response) {
                LogUtil.log(TAG, " key:" + key + " result:" + info.isOK() + " msg:" + info.error);
                if(callback != null)
                    callback.uploadResult(info.isOK(), info.error);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // The fraction is scaled and truncated, so 0.456 reports 45.
                if(callback != null)
                    callback.onProgress(((int) (percent * 100)));
            }
        }, null));
    }

    /**
     * Writes the bitmap as a full-quality PNG in the thumbnail directory and returns its absolute
     * path. It returns null if external storage is not mounted, the directory cannot be created or
     * the file cannot be opened. A file of the same name is overwritten.
     */
    private static String saveBitmap(Bitmap bitmap, String mFileName){
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                return null;
            }
            FileOutputStream b = null;
            File file = HTPathUtils.getInstance().getLocalThumbPath();
            if (!file.exists()) {
                if(!file.mkdirs())
                    return null;
            }
            String fileName = file.getAbsolutePath() + File.separator + mFileName;
            try {
                b = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed on every path that opened it; a close failure is only
                // printed and the path is still returned.
                if (b != null) {
                    try {
                        b.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return fileName;
    }

    /**
     * thumbResult fires only for video uploads and carries the thumbnail key as its message.
     * uploadResult carries the upload error text, and onProgress gets whole percents.
     */
    public interface OnUploadCallback{
        void thumbResult(boolean success, String msg);
        void uploadResult(boolean success, String msg);
        void onProgress(int percent);
    }

}
