/*
 * Shows the signed-in user's profile and sends each row tap to the matching editor, dialog or
 * screen. The presenter is never assigned here: its constructor is given this view and must call
 * setPresenter, because onCreate uses the field on the very next line. All fields are refilled
 * from the app-wide user info in every onResume, so changes made in child screens appear on
 * return. Dialog and region outcomes come back through onActivityResult and the per-field update
 * callbacks.
 */
package com.talmeno.lelewl.activity.main.profile.info.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.profile.SetPhoneActivity;
import com.talmeno.lelewl.activity.main.profile.info.update.UpdateProfileActivity;
import com.talmeno.lelewl.activity.main.qrcode.MyQrActivity;
import com.talmeno.lelewl.activity.main.region.RegionActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.T;

import java.io.File;

/**
 * 个人资料：头像、昵称、迷信号、二维码、性别、地区、签名、手机号
 */
public class ProfileActivity extends BaseActivity implements ProfileView, View.OnClickListener {

    /**
     * Request code for RegionActivity. onActivityResult forwards every result unchanged to the
     * presenter, which has to match this value, 7.
     */
    private static final int UPDATE_REGION = 7;

    /**
     * Filled only through setPresenter during the presenter's construction, and null until that
     * runs.
     */
    private ProfilePrester presenter;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_fxid;
    private TextView tv_sex;
    private TextView tv_region;
    private TextView tv_sign;
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(getString(R.string.my_profile));
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_fxid = findViewById(R.id.tv_fxid);
        tv_sex = findViewById(R.id.tv_sex);
        tv_region = findViewById(R.id.tv_region);
        tv_sign = findViewById(R.id.tv_sign);
        tv_phone = findViewById(R.id.tv_phone);
        // All eight rows share this activity as their click listener and onClick tells them apart
        // by view id. A new row needs an id here and a case in onClick.
        for (int id : new int[]{R.id.re_avatar, R.id.re_name, R.id.re_fxid, R.id.re_qrcode, R.id.re_sex,
                R.id.re_region, R.id.re_sign, R.id.re_phone}) {
            findViewById(id).setOnClickListener(this);
        }
        // The new instance is not stored from this expression. The field is set by setPresenter,
        // and the call on the next line would throw a NullPointerException otherwise.
        new ProfilePrester(this);
        presenter.resgisteRecivier();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the user info here rather than in onCreate picks up values that were changed
        // while another screen was on top.
        LocalUserInfo userInfo = getUserInfo();
        Glide.with(this).load("http://media.chatapp.example/" + userInfo.getAvatar())
                .placeholder(R.drawable.default_user_avatar).into(iv_avatar);
        tv_name.setText(userInfo.getNick());
        // A null or empty id shows the not_set text instead of a blank.
        tv_fxid.setText(TextUtils.isEmpty(userInfo.getFxid()) ? getString(R.string.not_set) : userInfo.getFxid());
        tv_sex.setText(userInfo.getSex());
        // An empty province blanks the whole region, so a city is never shown alone. Province "A"
        // with city "B" shows "A B".
        tv_region.setText(TextUtils.isEmpty(userInfo.getProvince()) ? "" : userInfo.getProvince() + " " + userInfo.getCity());
        tv_sign.setText(userInfo.getSign());
        tv_phone.setText(userInfo.getPhone());
    }

    @Override
    public void onClick(View v) {
        // Read at click time so the editor receives the current value as its default.
        LocalUserInfo userInfo = getUserInfo();
        switch (v.getId()) {
            case R.id.re_avatar:
                presenter.showPhotoDialog();
                break;
            case R.id.re_name:
                // Type codes 0 nick, 1 id and 2 signature are the values UpdateProfileActivity
                // reads from its type extra.
                startUpdate(0, userInfo.getNick());
                break;
            case R.id.re_fxid:
                startUpdate(1, userInfo.getFxid());
                break;
            case R.id.re_sign:
                startUpdate(2, userInfo.getSign());
                break;
            case R.id.re_sex:
                presenter.showSexDialog();
                break;
            case R.id.re_region:
                // Only the region screen is started for a result. The other editors' changes are
                // picked up by onResume.
                startActivityForResult(new Intent(this, RegionActivity.class), UPDATE_REGION);
                break;
            case R.id.re_qrcode:
                // Action "user" with the user's id is the pair of extras MyQrActivity reads.
                startActivity(new Intent(this, MyQrActivity.class).putExtra("action", "user")
                        .putExtra("userId", userInfo.getUserId()));
                break;
            case R.id.re_phone:
                startActivity(new Intent(this, SetPhoneActivity.class));
                break;
        }
    }

    private void startUpdate(int type, String defaultValue) {
        startActivity(new Intent(this, UpdateProfileActivity.class).putExtra("type", type)
                .putExtra("default", defaultValue));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is filtered by request code here. Photo, region and any other results all reach
        // the presenter, which decides by requestCode.
        presenter.result(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the superclass teardown.
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public void setPresenter(ProfilePrester presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }

    @Override
    public LocalUserInfo getUserInfo() {
        return HTApp.getInstance().getUserInfo();
    }

    @Override
    public void onUpdateFailed(String message) {
        T.showShort(message);
    }

    @Override
    public void onUpdateSuccess(String message) {
        T.showShort(message);
    }

    @Override
    public void onSexUpdate(int sexRes, boolean success) {
        // sexRes is a string resource id, so setText(int) looks up the text. The success flag is
        // not consulted.
        tv_sex.setText(sexRes);
    }

    @Override
    public void onRegionUpdate(String region, boolean success) {
        tv_region.setText(region);
    }

    @Override
    public void onAvatarUpdate(String localPath, boolean success) {
        Glide.with(this).load(new File(localPath)).into(iv_avatar);
    }

    @Override
    public void onSignUpdate(String sign, boolean success) {
        tv_sign.setText(sign);
    }

    @Override
    public void onFxidUpdate(String fxid, boolean success) {
        tv_fxid.setText(fxid);
    }

    @Override
    public void onNickUpdate(String nick, boolean success) {
        tv_name.setText(nick);
    }
}
