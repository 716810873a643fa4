/*
 * Base for the app's screens: each one registers with HTApp in onCreate, gets helpers for the
 * shared title bar, and forwards permission results to PermissionsManager. The title helpers look
 * up tv_title, tv_right and iv_right, so a subclass must first set a content view whose layout
 * contains them.
 */
package com.talmeno.lelewl.activity.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.runtimepermissions.PermissionsManager;

/**
 * 各界面的基类：登记到 HTApp（退出登录时统一关闭），公共标题栏（layout_title），权限结果转给 PermissionsManager
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the runtime subclass's simple name, not BaseActivity's.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so HTApp can finish all open screens at once, as MainActivity does on logout.
        HTApp.getInstance().saveActivity(this);
    }

    /**
     * Writes to the layout's tv_title rather than the window title; the int overload passes its
     * resolved string here.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * 标题居中显示
     */
    public void setTitleCenter() {
        TextView title = findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Rule subject 0 removes RIGHT_OF, freeing the title from its left neighbour so
        // CENTER_IN_PARENT can centre it.
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(params);
    }

    public void showRightTextView(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.tv_right);
        right.setText(text);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    public void showRightView(int resId, View.OnClickListener listener) {
        ImageView right = findViewById(R.id.iv_right);
        right.setImageResource(resId);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏返回键（layout_title 里 android:onClick="back"）
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework call so PermissionsManager receives every grant result.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
