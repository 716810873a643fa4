/*
 * Registration screen that gathers nickname, phone, SMS code and password, and does no checks
 * itself. Buttons forward the field values to the presenter. The avatar tap offers camera or
 * gallery, and both results come back through onActivityResult to the presenter. The presenter
 * then drives the screen through the contract callbacks: loading dialog, toasts, countdown, code
 * reset and avatar preview. The camera writes to the fixed path from getOriginImagePath, so each
 * capture replaces the previous file.
 */
package com.talmeno.lelewl.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.SetTelCountTimer;
import com.talmeno.sdk.utils.business.HTPathUtils;

import java.io.File;

/**
 * 注册：昵称、手机号、短信验证码、密码，可选头像（拍照或相册，裁剪为方形）
 */
public class RegisterActivity extends BaseActivity implements RegisterContract.View {

    private RegisterContract.Presenter presenter;
    private EditText et_nick;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_password;
    private ImageView iv_avatar;
    private SetTelCountTimer telCountTimer;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        et_nick = findViewById(R.id.et_nick);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        iv_avatar = findViewById(R.id.iv_avatar);
        Button btn_code = findViewById(R.id.btn_code);
        // The countdown is tied to the code button; startTimeDown starts it.
        telCountTimer = new SetTelCountTimer(btn_code);
        // The presenter is not kept from this expression; the field is filled only through
        // setPresenter, and the click handlers below depend on it.
        new RegisterPresenter(this);
        btn_code.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                presenter.sendSmsCode(et_phone.getText().toString().trim());
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The password is passed untrimmed, so leading or trailing spaces count, while the
                // other fields are trimmed.
                presenter.registerInServer(et_nick.getText().toString().trim(), et_phone.getText().toString().trim(),
                        et_password.getText().toString(), et_code.getText().toString().trim());
            }
        });
        iv_avatar.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                chooseAvatar();
            }
        });
    }

    private void chooseAvatar() {
        new AlertDialog.Builder(this).setItems(R.array.avatar_sources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Item 0 is the camera with request code 1; any other item is the gallery with
                // code 2, and the presenter tells them apart by these codes.
                if (which == 0) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.RealFilePath2Uri(new File(getOriginImagePath()))), 1);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 2);
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, cancelled ones included, is passed on with its codes unfiltered.
        presenter.result(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }

    @Override
    public void showDialog() {
        // A new dialog is made on each call, and the field points only to the latest one.
        dialog = HTApp.getInstance().createLoadingDialog(this, getString(R.string.registering));
        dialog.show();
    }

    @Override
    public void cancelDialog() {
        // Guards a call made before any dialog was shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void clearCacheCode() {
        et_code.setText("");
    }

    @Override
    public void showToast(int resId) {
        T.showShort(resId);
    }

    @Override
    public void showToast(String msg) {
        T.showShort(msg);
    }

    @Override
    public void startTimeDown() {
        telCountTimer.start();
    }

    @Override
    public String getOriginImagePath() {
        // Fixed file in the app directory, overwritten by each camera capture.
        return new File(HTPathUtils.getAppDir(), "register_avatar.jpg").getAbsolutePath();
    }

    @Override
    public void showAvatar(String path) {
        if (path == null) {
            // null resets to the default picture; otherwise the file is decoded in full on the
            // calling thread.
            iv_avatar.setImageResource(R.drawable.default_avatar);
        } else {
            iv_avatar.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
