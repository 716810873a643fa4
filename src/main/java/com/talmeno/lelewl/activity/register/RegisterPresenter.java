/*
 * Drives the registration screen: it sends the SMS code request, runs the camera or gallery
 * picture through a square crop, and submits the sign-up form. The cropped file path is kept in
 * cropImagePath between the crop callback and the submit. On submit, an existing cropped file is
 * first sent to the upload manager, and the registration request follows in the upload callback.
 * Without a file, the request goes out at once with no avatar. The view is told of each outcome
 * through dialog, toast and avatar calls.
 */
package com.talmeno.lelewl.activity.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.constant.ApiCode;
import com.talmeno.api.network.auth.GetCodeApi;
import com.talmeno.api.network.auth.RegisterApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.api.response.auth.RegisterResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.qiniu.QiniuUploadManager;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 注册
 */

public class RegisterPresenter implements RegisterContract.Presenter {

    /**
     * Log tag used when reporting a successful registration or a sent code.
     */
    private final String TAG = RegisterPresenter.class.getSimpleName();

    private RegisterContract.View registerView;
    /**
     * Set by beginCrop before a crop starts, cleared when the crop screen returns a non-OK result,
     * and read on submit to decide whether an avatar is uploaded.
     */
    private String cropImagePath = null;



    /**
     * The view and presenter end up holding each other, since the view is handed this instance at
     * construction.
     */
    public RegisterPresenter(RegisterContract.View registerView) {
        this.registerView = registerView;
        this.registerView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void registerInServer(String nick, String username, String pwd, String code) {
        registerView.showDialog();

        // The file check matters because the path is set before cropping finishes. A crop that
        // never wrote its output therefore falls back to registering without an avatar.
        if (cropImagePath != null && new File(cropImagePath).exists()) {
            uploadAvatar(nick, pwd, username, new File(cropImagePath).getAbsolutePath(), code);
        } else {
            register(nick, pwd, username, null, code);
        }
    }

    /**
     * 注册
     *
     * @param nick
     * @param pwd
     * @param username
     * @param avartar
     * @param code
     */
    private void register(String nick, String pwd, String username, String avartar, String code) {

        // The password is sent as the upper-case hex of its MD5 digest, never as typed text.
        pwd = MD5Util.getMD5String(pwd).toUpperCase();

        // The callback may serve several request types, so only ApiCode.REGISTER responses are
        // handled and any other type is ignored.
        TaskExecuter.execute(new RegisterApi(username, pwd, code, nick, avartar), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int type, Object response) {
                // 1004：注册请求的回调类型
                if (type == ApiCode.REGISTER) {
                    RegisterResponse result = (RegisterResponse) response;
                    switch (result.getResponseCode()) {
                        case HTAction.HTTP_CODE_SUCCESS://注册成功
                            // Only a non-null user payload leads on to the UI-thread block that
                            // closes the dialog, clears the cached code and finishes the activity.
                            final RegisterResponse.ResponseDataBean user = result.getResponseData();
                            if (user != null) {
                                registerView.getBaseActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.log(TAG, user.getUserId() + " 注册成功");
                                        registerView.cancelDialog();
                                        registerView.clearCacheCode();
                                        registerView.showToast(R.string.Registered_successfully);
                                        registerView.getBaseActivity().finish();
                                    }
                                });
                            }
                            break;
                        case -2://手机号格式不正确
                            registerView.cancelDialog();
                            registerView.showToast(R.string.Incorrect_phone_number_format);
                            break;
                        case 1026:
                            //验证码错误
                            registerView.cancelDialog();
                            registerView.showToast("验证码错误");
                            break;

                        case 1024://手机号已被注册
                            registerView.cancelDialog();
                            registerView.showToast(R.string.mobile_is_register);
                            break;
                        // Any code not matched above shows the server's own message text.
                        default:
                            registerView.cancelDialog();
                            registerView.showToast(result.getResponseMessage());
                    }
                }
            }
        });
    }

    private void uploadAvatar(final String nick, final String pwd, final String username, String avatar, final String code) {
        // The upload key is the part after the last slash, e.g. "/x/crop_170.png" gives
        // "crop_170.png", and that same name is later sent as the avatar.
        final String fileName = avatar.substring(avatar.lastIndexOf("/") + 1);
        QiniuUploadManager.getInstance().upload(fileName, avatar, "", false, new QiniuUploadManager.OnUploadCallback() {
            @Override
            public void thumbResult(boolean success, String msg) {
            }

            @Override
            public void uploadResult(boolean success, String msg) {
                // Registration proceeds whether or not the upload succeeded. A failed upload just
                // sends a null avatar.
                register(nick, pwd, username, success ? fileName : null, code);
            }

            @Override
            public void onProgress(int percent) {
            }
        });
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 start a crop from the camera or gallery picture. Code 3 is the
        // crop result, which both crop libraries in beginCrop return to.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // 拍照
                    Uri uri = FileUtil.RealFilePath2Uri(new File(registerView.getOriginImagePath()));
                    // The camera result is read from the path the view chose for the photo, not
                    // from the returned Intent.
                    beginCrop(uri);
                    break;
                }
                case 2: {
                    // 相册
                    if (data != null) {
                        beginCrop(data.getData());
                    }
                    break;
                }
                case 3: {
                    Uri os = Crop.getOutput(data);
                    // Below Lollipop the crop was started with UCrop, so its output has to be read
                    // with UCrop rather than Crop.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        os = UCrop.getOutput(data);
                    }
                    registerView.showAvatar(os.getPath());
                    break;
                }
            }
        } else if (requestCode == 3) {
            // A cancelled crop clears the pending avatar, so registerInServer will skip the
            // upload.
            cropImagePath = null;
            registerView.showAvatar(null);
        }

    }

    @Override
    public void sendSmsCode(String phone) {
        final Dialog dialog = HTApp.getInstance().createLoadingDialog(registerView.getBaseActivity(), registerView.getBaseActivity().getString(R.string.sending));
        dialog.show();
        // The countdown starts before the request returns, so it runs even if sending fails.
        registerView.startTimeDown();
        TaskExecuter.execute(new GetCodeApi(phone,0), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int type, Object response) {
                // 1002：获取验证码请求的回调类型
                if(type == ApiCode.GET_CODE){
                    dialog.dismiss();
                    NodeResponse result = (NodeResponse) response;
                    // The dialog is dismissed first on every GET_CODE response, and either the
                    // success toast or the server message is shown.
                    if (HTAction.HTTP_CODE_SUCCESS == result.getResponseCode()) {
                        LogUtil.log(TAG, "验证码发送成功");
                        registerView.showToast("验证码发送成功");
                    } else {
                        registerView.showToast(result.getResponseMessage());
                    }
                }
            }
        });

    }

    private void beginCrop(Uri source) {
        // Each crop gets a fresh timestamped file in the app directory, e.g.
        // ".../crop_1700000000000.png".
        cropImagePath = HTPathUtils.getAppDir().getAbsolutePath() + "/crop_" + System.currentTimeMillis() + ".png";
        Uri destination = FileUtil.RealFilePath2Uri(new File(cropImagePath));
        // Both branches crop to a square and report back under request code 3. Only the
        // pre-Lollipop UCrop path also caps the output at 150×150.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UCrop.of(source, destination).withAspectRatio(1, 1).withMaxResultSize(150, 150).start(registerView.getBaseActivity(), 3);
        } else {
            Crop.of(source, destination).asSquare().start(registerView.getBaseActivity(), 3);
        }
    }



}
