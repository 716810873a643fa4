/*
 * Shows a web page in an embedded AgentWeb view: the address comes from the URL extra, the page
 * loads into rl_layout with a default progress indicator, and each page title the web view reports
 * replaces the activity title.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.library.AgentWeb;
import com.just.library.ChromeClientCallbackManager;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

public class WebActivity extends BaseActivity {

    public static final String URL = "URL";
    private FrameLayout rl_layout;

    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra(URL);
        rl_layout = (FrameLayout) findViewById(R.id.rl_layout);

        // The two -1 values equal MATCH_PARENT, so the web view fills rl_layout in both
        // directions.
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(rl_layout, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .defaultProgressBarColor() // 使用默认进度条颜色
                .setReceivedTitleCallback(new ChromeClientCallbackManager.ReceivedTitleCallback() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // Runs whenever the web view reports a title, so moving to another page
                        // updates the screen title again.
                        setTitle(title);

                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
    }
}
