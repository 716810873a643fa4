/*
 * Downloads a remote file, named by the launching intent, into the app's local file directory
 * while showing progress, then opens it. onCreate checks that external storage is mounted and that
 * the target directory exists or can be created. It then starts DownloadTask with the remote URL
 * and the absolute local path. The task streams the response to disk on a background thread and
 * publishes percent progress to the progress bar. On completion it either opens the downloaded
 * file or shows a failure toast, and the activity finishes in both cases.
 */
package com.talmeno.lelewl.activity.main.collection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.hyphenate.util.FileUtils;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShowFavoFileActivity extends BaseActivity {//显示下载文件的Activity

    /**
     * Target file, built from the local file directory and the intent's name extra; onPostExecute
     * reads it again to open the download.
     */
    private File file;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        String remote = getIntent().getStringExtra("url");//得到Activity启动时传递过来的远程url
        String path = getIntent().getStringExtra("name");//得到Activity启动时传递过来的字符串，文件名称
        int endIndex = path.indexOf(".");
        if (endIndex > 0) {
            path = path.substring(0, endIndex);
        }
        // The full name extra, including its extension, names the saved file.
        file = new File(HTPathUtils.getInstance().getLocalFilePath(), getIntent().getStringExtra("name"));

        String state = android.os.Environment.getExternalStorageState();
        // 如果手机存储SD卡不存在，提示用户下载文件失败
        if (!android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            T.showShort("没有发现内存卡，不能下载文件");
            return;
        }
        Log.i("ShowFileActivity", "local:" + file.getAbsolutePath() + " remote:" + remote);
        // 创建文件所在的目录
        File fdir = file.getParentFile();
        // A null parent skips directory creation but then fails the check below; a failed mkdirs
        // is turned into null so that the same check reports it.
        if (fdir != null && !fdir.exists()) {// 判断文件夹是否存在
            // 如果文件夹不存在
            if (!fdir.mkdirs())// 创建文件夹
                fdir = null;
        }
        if (fdir == null) {
            T.showShort("在写入文件时发生出错");
            return;
        }
        // 启动ASYNC下载数据
        DownloadTask task = new DownloadTask(remote, file.getAbsolutePath());
        task.execute();
    }

    /**
     * Progress values are Long percentages; the Boolean result tells onPostExecute whether the
     * stream was copied without an exception.
     */
    private class DownloadTask extends AsyncTask<Void, Long, Boolean> {//启动下载的异步任务
        private String remote;//远程的地址
        private String local;//本地的地址

        //带构造方法的异步任务
        public DownloadTask(String remote, String local) {
            this.remote = remote;
            this.local = local;
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            InputStream in = null;
            FileOutputStream out = null;

            URL url;
            try {
                url = new URL(remote);
                // The connection sends a GET with a 15-second connect timeout, and caching is
                // turned off so the response is fetched from the server.
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setConnectTimeout(15 * 1000);
                c.setRequestProperty("Connection", "Keep-Alive");
                c.setRequestProperty("Charset", "UTF-8");
                c.setDoOutput(false);
                c.setDoInput(true);
                c.setUseCaches(false);
                c.connect();
                // This is the denominator for progress, and a zero length switches to the step
                // counter below. For example, with 2048 bytes, a first read of 1024 bytes gives
                // 1024*100/2048 = 50.
                int totalLen = c.getContentLength();
                // 创建下载的文件
                File dfile = new File(local);
                // 取得文件的输入流
                in = c.getInputStream();
                // 实例化文件的输出流
                out = new FileOutputStream(dfile);
                // 保存本次循环读取的字节数
                int len;
                // 保存已经读取的总字节数
                long cnt_len = 0;
                // 缓冲区大小
                byte[] buff = new byte[1024];
                // Step counter used only when the length is zero: it grows by one per read until
                // it reaches 101, then stays there.
                long prog = 0;
                // 循环读取数据
                while ((len = in.read(buff)) != -1) {
                    // 将总读取的字节数更新
                    cnt_len += len;
                    // 每读取一次，更新一次进度条显示
                    if (totalLen == 0) {//如果远程文件的长度为0，那么每次进度加1
                        if (prog <= 100) {
                            prog++;
                        }
                        publishProgress(prog);
                    }
                    //如果当前文件的大小不为0，那么当前的进度就为已读取的数据 / 总的数据*100
                    else
                        publishProgress(cnt_len * 100 / totalLen);
                    // 写入缓冲区内容到文件中
                    out.write(buff, 0, len);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL or any connection, read or write failure returns false, which
                // onPostExecute turns into a failure toast.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed whether the copy succeeded or not; a close failure is
                // only logged and does not change the result.
                try {
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; the Long percent is narrowed to int for the bar.
            progressBar.setProgress(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                //文件下载后打开文件
                FileUtils.openFile(ShowFavoFileActivity.this.file, ShowFavoFileActivity.this);
                finish();
            } else {
                T.showShort(getResources().getString(R.string.Failed_to_download_file));
                finish();
            }
        }
    }
}
