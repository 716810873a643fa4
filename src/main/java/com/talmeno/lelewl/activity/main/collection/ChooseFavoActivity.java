/*
 * Screen for picking one favorite from a list that can be paged in both swipe directions and
 * sending it back to the caller. A swipe at the top resets paging to page 1, and a swipe at the
 * bottom moves to the next page. Sending needs an item that was first marked chosen in the adapter
 * through an item click. The background DownloadTask saves the chosen item's file to a target path
 * when the item's type needs it. On success it returns RESULT_OK and closes the screen.
 */
package com.talmeno.lelewl.activity.main.collection;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.collection.adapter.FavoChooseAdapter;
import com.talmeno.lelewl.activity.main.collection.model.FavModel;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.swipyrefresh.SwipyRefreshLayout;
import com.talmeno.lelewl.widget.swipyrefresh.SwipyRefreshLayoutDirection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ChooseFavoActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    ListView lvData;
    TextView tvTitle;
    SwipyRefreshLayout srlRefresh;

    private FavoChooseAdapter mAdapter;


    private List<FavModel> mData;

    /**
     * Page counter, starting at 1: a top refresh resets it to 1 and a bottom refresh adds one to
     * it.
     */
    private int mPage = 1;

    public static final String EXTRA_DATA = "extra_data";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favo_list_choose);
        srlRefresh = (SwipyRefreshLayout) findViewById(R.id.srl_refresh);
        lvData = (ListView) findViewById(R.id.lv_data);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // BOTH makes pull-down and pull-up each reach onRefresh(direction), which tells them
        // apart.
        srlRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        srlRefresh.setOnRefreshListener(this);
        mAdapter = new FavoChooseAdapter(this);
        lvData.setAdapter(mAdapter);
        loadData(true);
    }

    /**
     * A refresh resets paging to page 1, while a load-more call keeps the page number that
     * onRefresh has already raised.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            mPage = 1;
        }


    }


    public void onClick(View v) {
    }

    @Override
    public void onRefresh(int i) {

    }

    /**
     * TOP reloads from page 1. BOTTOM first raises the page, for example from 2 to 3, then loads
     * without resetting it. Other directions are ignored.
     */
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            mPage = 1;
            loadData(true);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            mPage++;
            loadData(false);
        }
    }

    @Override
    public void onLoad(int i) {

    }

    public void onResponse(int code, Object response) {

    }


    /**
     * The adapter's current choice is required: with none, a toast asks the user to pick a message
     * and nothing is sent.
     */
    private void send() {
        FavModel chosen = mAdapter.getChosen();
        if (chosen == null) {
            T.showShort("请选择要发送的消息");
            return;
        }

        download(chosen);
    }

    /**
     * Selection is stored only in the adapter, and send reads it back through getChosen.
     */
    public void onItemClick(int position) {
        mAdapter.choose(position);
    }

    private void download(FavModel favo) {

    }

    /**
     * Runs the file fetch off the main thread. A true result means the target is ready or that no
     * fetch was needed.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private FavModel favo;
        private File target;

        DownloadTask(FavModel favo, File target) {
            this.favo = favo;
            this.target = target;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File parent = target.getParentFile();
            if (!parent.exists()) {
                // If the parent folder cannot be created, false is returned, so onPostExecute
                // keeps the screen open.
                if (!parent.mkdirs()) {
                    return false;
                }
            }
            // Only types "2" and "5" fetch the link into the target path; any other type succeeds
            // at once with no network call.
            if ("2".equals(favo.getType()) || "5".equals(favo.getType())) {
                return download(favo.getLink(), target.getAbsolutePath());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On false the screen simply stays open with no message; on true an empty result
            // intent is set before finishing.
            if (aBoolean) {
                Intent intent = new Intent();
                ChooseFavoActivity.this.setResult(RESULT_OK, intent);
                ChooseFavoActivity.this.finish();
            }
        }

        /**
         * Issues a GET with a 15 s connect timeout and streams the body in 1024-byte chunks into
         * the target file, overwriting it. Returns false on any IOException.
         */
        private boolean download(String link, String target) {
            InputStream in = null;
            FileOutputStream fout = null;
            HttpURLConnection httpUrlConnection;
            try {
                URL url = new URL(link);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setConnectTimeout(15000);
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                httpUrlConnection.setDoOutput(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.connect();
                long length = httpUrlConnection.getContentLength();
                long temp = 0;
                long download = 0;
                File file = new File(target);
                in = httpUrlConnection.getInputStream();
                fout = new FileOutputStream(file);

                int n = 0;
                byte[] buf = new byte[1024];
                while ((n = in.read(buf)) != -1) {
                    download += n;
                    // temp tracks rough progress. With a known length it is 100*download/length,
                    // so 512 of 2048 bytes gives 25. With length 0 it counts chunks, stopping at
                    // 101.
                    if (length == 0) {
                        if (temp <= 100) {
                            temp += 1;
                        }
                    } else {
                        temp = 100 * download / length;
                    }
                    fout.write(buf, 0, n);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The output is closed before the input. Close errors are only logged, so the
                // value returned from try or catch stands.
                try {
                    if (fout != null) {
                        fout.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
