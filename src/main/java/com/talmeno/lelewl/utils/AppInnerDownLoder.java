/*
 * Downloads an APK with a progress dialog, checks it against an expected MD5 and opens the system
 * installer. downLoadApk shows ProgressDialog1 and starts a worker thread. The worker reuses a
 * cached file under SD_FOLDER when its MD5 matches. Otherwise it calls downloadFile, then
 * verifyMd5 and then installApk. downloadFile sends size and progress messages to handler, which
 * updates the dialog's FlikerProgressBar. Because of this, downLoadApk must set pd and progressBar
 * before any message arrives. getLocalVersion and bytes2kb are stand-alone helpers.
 */
package com.talmeno.lelewl.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmeno.lelewl.widget.ProgressDialog1;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppInnerDownLoder {
    private ProgressDialog1 pd;         //进度条并下载动画
    private final static String TAG = AppInnerDownLoder.class.getSimpleName();
    /**
     * 应用软件版本检测时下载到手机SD卡中的目录全路径
     */
    public final static String SD_FOLDER = HTPathUtils.getInstance().getLocalUpdatePath().getAbsolutePath() + File.separator;
    /**
     * 应用软件版本检测时下载到手机内存储中的目录全路径
     */
    public final static String IN_FOLDER = Environment.getDataDirectory().getAbsolutePath() + File.separator + "VersionChecker" + File.separator;
    /**
     * Called once the installer activity has been started, not after the install completes.
     */
    private OnInstallListener mListener;
    private FlikerProgressBar progressBar;


    public void setOnInstallListener(OnInstallListener listener) {
        mListener = listener;
    }

    public interface OnInstallListener {
        void onInstallListener();
    }

    /**
     * 开启一个异步线程下载文件
     */
    public void downLoadApk(final Context mContext, final String downURL, final String appName, final String md5File) {
        // The dialog and progressBar are set here, before the worker starts, because handler
        // dereferences both as soon as downloadFile posts its first message.
        pd = new ProgressDialog1(mContext);
        pd.setCancelable(false);
        pd.show();
        progressBar = pd.getProgressBar();
        new Thread() {
            @Override
            public void run() {
                try {
                    String filePath = SD_FOLDER + appName + ".apk";
                    File file = new File(filePath);
                    // Only the SD_FOLDER path is checked for a cached copy. A file that
                    // downloadFile saved under IN_FOLDER is therefore downloaded again on the next
                    // call.
                    if (file.exists()) {
                        String md5 = MD5Util.getFileMD5(file);
                        if (md5.equalsIgnoreCase(md5File)) {
                            installApk(mContext, file);
                            pd.dismiss();
                        } else {
                            File downFile = downloadFile(downURL, appName, pd);
                            verifyMd5(downFile, md5File);
                            // The two-second pause before installing gives the dialog time to show
                            // the finished progress bar.
                            sleep(2000);
                            installApk(mContext, downFile);
                            pd.dismiss();
                        }
                    } else {
                        File downFile = downloadFile(downURL, appName, pd);
                        verifyMd5(downFile, md5File);
                        sleep(2000);
                        installApk(mContext, downFile);
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    pd.dismiss();
                }
            }
        }.start();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so
     * AppInnerDownLoder must be created on the UI thread for these updates to reach the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://更新下载进度
                    int progress = (int) msg.obj;
                    progressBar.setProgress(progress);
                    // finishLoad fires only when the rounded percentage is exactly 100, which
                    // happens once the byte total reaches the content length.
                    if (progress == 100) {
                        progressBar.finishLoad();
                    }
                    break;
                case 2://设置总共大小
                    long size = (long) msg.obj;
                    // The total size is shown through bytes2kb.
                    pd.setSize(bytes2kb(size));
                    break;
            }


        }
    };


    /**
     * 下载
     */
    private File downloadFile(String urlPath, String appName, ProgressDialog1 pd) throws Exception {
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        // Only HTTP 200 is accepted; any other status, including redirects, ends in an
        // IOException.
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            // The length comes from the Content-Length header and is sent to the handler before
            // any bytes are read.
            long maxLength = conn.getContentLength();//获取文件总大小
            Message message2 = Message.obtain();
            message2.what = 2;
            message2.obj = maxLength;
            handler.sendMessage(message2);

            InputStream is = conn.getInputStream();
            String filePath = "";
            // The file goes to external storage when it is mounted and to the internal
            // VersionChecker folder otherwise, overwriting any earlier file with that name.
            boolean state = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (state) {
                //下载到本地
                filePath = SD_FOLDER + appName + ".apk";
            } else {
                //下载到手机内存
                filePath = IN_FOLDER + appName + ".apk";
            }
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024 * 2];
            int length = -1;
            int total = 0;//记录本次下载文件的大小
            float progress;//总的下载进度
            while ((length = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                total += length;//累加每次下载的大小
                Message message = Message.obtain();
                message.what = 1;
                // Example: with maxLength 5000, after the first 2048-byte read total is 2048, so
                // progress is 40.96 and the message carries 40.
                progress = (float) (total * 100.00 / maxLength);//算出下载百分比
                message.obj = (int) Math.floor(progress);
                handler.sendMessage(message);
                // Reading stops as soon as the byte total reaches the reported length, without
                // waiting for end of stream.
                if (progress == 100) {
                    break;
                }
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            throw new IOException("网络错误");
        }

    }


    /**
     * 校验下载文件的MD5，不一致时删除文件
     */
    private void verifyMd5(File file, String md5File) throws Exception {
        // A null or empty expected hash skips verification, so the file is accepted unchecked.
        if (md5File == null || md5File.length() == 0) {
            return;
        }
        String md5 = MD5Util.getFileMD5(file);
        // A mismatch deletes the file, so the next call downloads it again rather than reusing a
        // bad copy. The thrown exception ends the worker's try block.
        if (md5 == null || !md5.equalsIgnoreCase(md5File)) {
            file.delete();
            throw new IOException("文件校验失败");
        }
    }

    /*
      * 下载到本地后执行安装
      */
    private void installApk(Context con, final File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // From Android N on, the file is exposed through the Uri from
            // FileUtil.RealFilePath2Uri with read permission granted. Earlier versions use a plain
            // file Uri. setFlags replaces all flags, so FLAG_ACTIVITY_NEW_TASK is only added on
            // the older path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileUtil.RealFilePath2Uri(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            con.startActivity(intent);
            if (mListener != null) {
                mListener.onInstallListener();
            }
        } catch (Exception e) {
            // A failure to start the installer is only logged, and the listener is skipped.
            Log.e("installApk: ", e.toString());
        }
    }


    /**
     * 获取应用程序的版本号
     *
     * @param con 上下文 Activity.this  XXXActivity.this
     * @return 应用程序的版本号
     */
    public String getLocalVersion(Context con) {
        PackageManager pm = con.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取应用程序版本失败，原因：" + e.getMessage());
            // This fallback is returned when the package lookup fails.
            return "0.0.0";
        }
        return packageInfo.versionName;
    }

    public String bytes2kb(long bytes) {
        final int MB = 1024 * 1024;
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(MB);
        // The size is first divided by 1 MB to two decimals, rounding up. Example: 3145728 bytes
        // gives 3.0, shown as "3.0MB".
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        // Values of at most 1 MB fall back to KB. Example: 512000 bytes gives 0.49 MB, so it
        // becomes 500.0KB; exactly 1048576 bytes gives 1.0 MB, which is not above 1, so it shows
        // as "1024.0KB".
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

}
