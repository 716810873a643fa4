/*
 * Shows the app name with its installed version name and the service QQ and phone strings, and
 * passes taps on those rows to a presenter. A tap opens the matching app through the presenter,
 * and a long press offers to copy the value instead. The presenter registers itself through
 * setPresenter while it is being constructed, and the activity releases it in onDestroy.
 */
package com.talmeno.lelewl.activity.main.about;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.AppUtils;
import com.talmeno.lelewl.utils.T;

/**
 * 关于我们：版本号、客服 QQ、客服电话（长按可复制）
 */
public class AboutUsActivity extends BaseActivity implements AboutUsView {

    private AboutUsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.about_us));
        // The result is not stored here: the constructor calls setPresenter, which fills the
        // presenter field that the listeners below read when they fire.
        new AboutUsPresenter(this);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + AppUtils.getPackageInfo(this).versionName);
        String qq = getString(R.string.service_qq);
        String phone = getString(R.string.service_phone);
        ((TextView) findViewById(R.id.tv_qq)).setText(qq);
        ((TextView) findViewById(R.id.tv_phone)).setText(phone);
        findViewById(R.id.rl_qq).setOnClickListener(v -> presenter.startQQ(qq));
        findViewById(R.id.rl_phone).setOnClickListener(v -> presenter.startCall(phone));
        // Returning true consumes the long press, so the row's click listener does not also fire.
        findViewById(R.id.rl_qq).setOnLongClickListener(v -> {
            presenter.showCopyDialog(qq);
            return true;
        });
        findViewById(R.id.rl_phone).setOnLongClickListener(v -> {
            presenter.showCopyDialog(phone);
            return true;
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the presenter's view reference before the activity is torn down.
        presenter.destory();
        super.onDestroy();
    }

    @Override
    public void showToast(int message) {
        T.showShort(message);
    }

    @Override
    public void setPresenter(AboutUsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }
}
