/*
 * Hosts three tabs in contentFrame, each a fragment tagged with its title and switched by hiding
 * every fragment and showing the chosen one. If the start intent has no account-removed or
 * conflict flag, it logs in through the client's login manager and starts the message service and
 * all background tasks. With such a flag, here or on a later intent, it shows a non-cancellable
 * dialog whose OK logs out. Success and error alike then finish every registered activity and open
 * login. The contacts fragment reports pending invitations back through showInvitionCount.
 */
package com.talmeno.lelewl.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.HTConstant;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.login.LoginActivity;
import com.talmeno.lelewl.activity.main.contacts.FragmentContacts;
import com.talmeno.lelewl.activity.main.find.FindFragment;
import com.talmeno.lelewl.activity.main.profile.MeFragment;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.service.MessageService;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

/**
 * 主界面：底部三个页签——通讯录（好友、新的朋友及未处理申请数、群聊）、发现（附近的人、商城、系统通知）、
 * 我（资料、二维码、钱包、福乐宝、收藏、朋友圈、设置），登录后启动环信登录与后台任务；
 * 账号被移除（account_removed）或在别处登录（ui_conflict）时提示、退出登录并回到登录界面
 */
public class MainActivity extends BaseActivity implements FragmentContacts.ContactsListener {
    /**
     * Kept so its label can be rewritten with the invitation count.
     */
    private TextView contactsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name));
        setTitleCenter();
        // The first tab's fragment stays visible, because addTab hides each later one it adds.
        contactsTab = addTab(getString(R.string.tab_contacts), new FragmentContacts());
        addTab(getString(R.string.tab_find), new FindFragment());
        addTab(getString(R.string.tab_me), new MeFragment());
        if (!handleAccountIntent(getIntent())) {
            HTClient.getInstance().getHTLoginManager().login();
            MessageService.startMessageCenter(this);
            BackGroupTasks.getInstance().startAllTasks();
        }
    }

    /**
     * 加一个页签：点击时只显示它的页面；第一个页签的页面先显示。重建时用系统恢复的那个页面
     */
    private TextView addTab(String title, Fragment newFragment) {
        LinearLayout tabs = findViewById(R.id.main_tabs);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        // Zero width with weight 1 splits the bar equally among the tabs.
        tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // Titles double as fragment tags. After recreation the restored fragment is reused, the
        // new instance is dropped, and visibility stays as restored.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(title);
        final Fragment fragment = restored != null ? restored : newFragment;
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, fragment, title).commit();
            // The count includes the tab just added, so more than 1 means a later tab, whose
            // fragment is hidden in a second transaction.
            if (tabs.getChildCount() > 1) {
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }
        }
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Hides every fragment the manager holds, not just these three, then shows the
                // clicked one in the same transaction.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    transaction.hide(f);
                }
                transaction.show(fragment).commit();
            }
        });
        return tab;
    }

    /**
     * 通讯录页签上显示未处理的好友申请数
     */
    @Override
    public void showInvitionCount(int count) {
        // Example: count 3 appends "(3)" to the label; zero or a negative count drops the suffix.
        contactsTab.setText(getString(R.string.tab_contacts) + (count > 0 ? "(" + count + ")" : ""));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns the newest intent; the login and startup work from onCreate
        // is not repeated here.
        setIntent(intent);
        handleAccountIntent(intent);
    }

    /**
     * @return 是否为账号被移除或冲突的通知
     */
    private boolean handleAccountIntent(Intent intent) {
        // If both flags are set, the removed-account message wins.
        if (intent.getBooleanExtra(HTConstant.ACCOUNT_REMOVED, false)) {
            showLogoutDialog(R.string.account_removed);
            return true;
        }
        if (intent.getBooleanExtra("ui_conflict", false)) {
            showLogoutDialog(R.string.connect_conflict);
            return true;
        }
        return false;
    }

    private void showLogoutDialog(int messageId) {
        // Not cancellable, so the only way out is OK, which logs out.
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> logout())
                .show();
    }

    private void logout() {
        // The logout result is not checked: both outcomes post toLogin to the UI thread.
        HTClient.getInstance().getHTLoginManager().logout(0, new HTClient.HTCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(MainActivity.this::toLogin);
            }

            @Override
            public void onError(String message) {
                runOnUiThread(MainActivity.this::toLogin);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTransObj(Object obj) {
            }
        });
    }

    private void toLogin() {
        // Finishes every activity registered through BaseActivity, then starts login and finishes
        // this one too.
        HTApp.getInstance().finishActivities();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
