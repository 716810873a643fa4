/*
 * Presenter for a profile editing screen that turns the user's choices into profile updates on the
 * server and pushes the results back to the view. Sex and region changes go straight to a
 * user-info update request. An avatar change runs as a chain: camera or gallery, then a square
 * crop, then an upload to Qiniu storage, then a request that records the stored file name. Each
 * successful change is written into the shared user info held by the app. The view must be kept
 * alive until onDestory, which unregisters from the event bus and drops the view so that late
 * callbacks skip their UI updates.
 */
package com.talmeno.lelewl.activity.main.profile.info.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.me.UserInfoUpdataApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.DateUtils;
import com.talmeno.lelewl.utils.FileUtil;
import com.talmeno.lelewl.utils.LogUtil;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.widget.AlertMenuInfo;
import com.talmeno.lelewl.widget.HTAlertDialog;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.utils.TaskExecuter;
import com.talmeno.sdk.utils.business.HTPathUtils;
import com.talmeno.sdk.utils.qiniu.QiniuUploadManager;
import com.soundcloud.android.crop.Crop;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Works with one ProfileView, which it passes itself to in the constructor. It relies on the
 * hosting activity forwarding onActivityResult to result().
 */
public class ProfilePrester implements ProfileBasePrester {
    private final String TAG = ProfilePrester.class.getSimpleName();

    private final static int PHOTO_REQUEST_TAKEPHOTO = 1;    //  拍照
    private final static int PHOTO_REQUEST_GALLERY = 2;        //  从相册中选择
    private final static int PHOTO_REQUEST_CUT = 3;            //  结果
    private final static int UPDATE_REGION = 7;//  地址

    private ProfileView profileView;
    /**
     * File name shared by the camera capture and the crop output. It is set in showPhotoDialog and
     * read again in result and beginCrop, so it must be set before those calls.
     */
    private String imageName;
    private String tempPath;
    private LocalUserInfo userInfo;

    public ProfilePrester(ProfileView profileView) {
        this.profileView = profileView;
        this.profileView.setPresenter(this);
        // Captured photos and cropped images are both written under this directory.
        this.tempPath = HTPathUtils.getInstance().getLocalTempPath().getAbsolutePath();
        // Snapshot of the user taken from the view. Its id and token authenticate every update
        // request, and successful updates are written back into it before it is stored in the app.
        this.userInfo = profileView.getUserInfo();
    }

    @Override
    public void start() {

    }

    @Override
    public void resgisteRecivier() {
        // onRevMessages only receives events after this call. onDestory undoes it.
        EventBusUtil.register(this);
    }

    @Override
    public void showSexDialog() {
        String title = profileView.getBaseContext().getString(R.string.sex);
        HTAlertDialog alertDialog = new HTAlertDialog(profileView.getBaseContext(), title, new ArrayList<>(Arrays.asList(
                new AlertMenuInfo(0, UIUtils.getString(R.string.male)),
                new AlertMenuInfo(1, UIUtils.getString(R.string.female)))));
        // Position 0 is the male option and 1 the female option. The literal sent to the server
        // for each is the one updateInfo later maps back to a string resource.
        alertDialog.init(position -> {
            switch (position) {
                case 0:
                    updateInfo("sex", "男");
                    break;
                case 1:
                    updateInfo("sex", "女");
                    break;
            }
        });
    }

    private void updateInfo(String key, String value) {
        // Returns early only when key and value are both empty.
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
            return;
        }
        // The loading dialog stays open until the request callback dismisses it.
        Dialog progressDialog = HTApp.getInstance().createLoadingDialog(profileView.getBaseContext(), profileView.getBaseContext().getString(R.string.are_uploading));
        progressDialog.show();
        JSONObject params = new JSONObject();
        params.put(key, value);
        TaskExecuter.execute(new UserInfoUpdataApi(userInfo.getUserId(), userInfo.getTokenid(), params), (code, result) -> {
            progressDialog.dismiss();
            // Any non-success code is shown as the upload-failed text followed by the server's own
            // message.
            NodeResponse response = (NodeResponse) result;
            if (response.getResponseCode() != HTAction.HTTP_CODE_SUCCESS) {
                if (profileView != null) {
                    profileView.onUpdateFailed(profileView.getBaseContext().getString(R.string.upload_failed) + response.getResponseMessage());
                }
            } else {
                // Only a sex change updates the cached user and the view's field. The server
                // literal is mapped back to R.string.male or R.string.female, and any other value
                // leaves the view's sex field as it was.
                if (key.equals("sex")) {
                    if (profileView != null) {
                        switch (value) {
                            case "男":
                                profileView.onSexUpdate(R.string.male, true);
                                break;
                            case "女":
                                profileView.onSexUpdate(R.string.female, true);
                                break;
                        }
                    }
                    userInfo.setSex(value);
                    HTApp.getInstance().setUserInfo(userInfo);
                }
                // The null checks cover a response that arrives after onDestory has cleared the
                // view.
                if (profileView != null) {
                    profileView.onUpdateSuccess(profileView.getBaseContext().getString(R.string.update_success));
                }
            }
        });
    }

    private void updateRegion(final String province, final String city) {
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return;
        }
        Dialog progressDialog = HTApp.getInstance().createLoadingDialog(profileView.getBaseContext(), profileView.getBaseContext().getString(R.string.are_uploading));
        progressDialog.show();
        JSONObject params = new JSONObject();
        // Both fields are always sent together, even when one of them is empty.
        params.put("province", province);
        params.put("city", city);
        TaskExecuter.execute(new UserInfoUpdataApi(userInfo.getUserId(), userInfo.getTokenid(), params), (code, result) -> {
            progressDialog.dismiss();
            NodeResponse response = (NodeResponse) result;
            if (response.getResponseCode() != HTAction.HTTP_CODE_SUCCESS) {
                String msg = response.getResponseMessage();
                if (profileView != null) {
                    profileView.onUpdateFailed(profileView.getBaseContext().getString(R.string.upload_failed) + msg);
                }
            } else {
                userInfo.setProvince(province);
                userInfo.setCity(city);
                HTApp.getInstance().setUserInfo(userInfo);
                // The cached user is saved before this check, so the new region is kept even when
                // the screen has already been destroyed.
                if (profileView == null) {
                    return;
                }
                // Displayed as the province and city joined by a space, for example "Zhejiang
                // Hangzhou".
                profileView.onRegionUpdate(province + " " + city, true);
                profileView.onUpdateSuccess(profileView.getBaseContext().getString(R.string.update_success));
            }
        });
    }

    private void updateAvatar(final String type, final String localPath) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(localPath)) {
            return;
        }
        Dialog progressDialog = HTApp.getInstance().createLoadingDialog(profileView.getBaseContext(), profileView.getBaseContext().getString(R.string.are_uploading));
        progressDialog.show();
        // Keeps only the part after the last slash. For example, "/tmp/x/20240101.png" gives
        // "20240101.png", which is used to build the storage key.
        String localFileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        // The storage key comes from the app's current user id, not from the userInfo field used
        // for the API call.
        String fillAllName = FileUtil.generateQiNiuFileName(HTApp.getInstance().getUserInfo().getUserId(), type, localFileName);
        QiniuUploadManager.getInstance().upload(fillAllName, localPath, "", false, new QiniuUploadManager.OnUploadCallback() {
            @Override
            public void uploadResult(boolean result, String uKey) {
                if (result) {
                    // The result is posted to the main looper, so the follow-up request and its
                    // dialog handling start from the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UpdateAvatorDatabase(localPath, fillAllName, progressDialog);
                        }
                    });
                } else {
                    // A failed upload only closes the dialog. The view gets no failure callback
                    // here.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgress(int percent) {
                LogUtil.log(TAG, "progress:" + percent);
            }

            @Override
            public void thumbResult(boolean result, String fileName) {

            }
        });
    }

    /**
     * Second step of the avatar change. It records the already uploaded storage key as the user's
     * avatar and takes over the loading dialog opened by updateAvatar.
     */
    private void UpdateAvatorDatabase(final String localPath, final String fillAllName, final Dialog progressDialog) {
        JSONObject params = new JSONObject();
        params.put("avatar", fillAllName);
        TaskExecuter.execute(new UserInfoUpdataApi(userInfo.getUserId(), userInfo.getTokenid(), params), (code, result) -> {
            progressDialog.dismiss();
            NodeResponse response = (NodeResponse) result;
            if (response.getResponseCode() != HTAction.HTTP_CODE_SUCCESS) {
                String msg = response.getResponseMessage();
                if (profileView != null) {
                    // Unlike the other updates, the server message is shown without the
                    // upload-failed prefix.
                    profileView.onUpdateFailed(msg);
                }
            } else {
                // The stored avatar is the remote key, while the view is given the local file path
                // so it can show the image without downloading it.
                userInfo.setAvatar(fillAllName);
                HTApp.getInstance().setUserInfo(userInfo);
                if (profileView != null) {
                    profileView.onAvatarUpdate(localPath, true);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("avatar", fillAllName);
                jsonObject.put("type", "avatar");
                // Tells other screens about the new avatar. This presenter also receives the
                // event, but onRevMessages ignores the "avatar" type.
                EventBusUtil.sendEvent(new UIMessageEvent("action_update_info", jsonObject));
                if (profileView != null) {
                    profileView.onUpdateSuccess(profileView.getBaseContext().getString(R.string.update_success));
                }
            }
        });
    }

    @Override
    public void showPhotoDialog() {
        HTAlertDialog alertDialog = new HTAlertDialog(profileView.getBaseContext(),
                null, new ArrayList<>(Arrays.asList(
                new AlertMenuInfo(0, UIUtils.getString(R.string.attach_take_pic)),
                new AlertMenuInfo(1, UIUtils.getString(R.string.image_manager)))));
        alertDialog.init(position -> {
            switch (position) {
                case 0:
                    // The camera writes its photo to tempPath/imageName, and result later reads it
                    // back from the same path.
                    imageName = DateUtils.getNowTimeName() + ".png";
                    Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photo.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.RealFilePath2Uri(new File(tempPath, imageName)));
                    profileView.getBaseActivity().startActivityForResult(photo, PHOTO_REQUEST_TAKEPHOTO);
                    break;
                case 1:
                    // Also sets a fresh name for the gallery choice, because beginCrop uses
                    // imageName as the crop output file.
                    imageName = DateUtils.getNowTimeName() + ".png";
                    Crop.pickImage(profileView.getBaseActivity(), PHOTO_REQUEST_GALLERY);
                    break;
            }
        });
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed activity results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // The captured file is both the crop source and the crop output, so the
                    // cropped image replaces the photo.
                    beginCrop(FileUtil.RealFilePath2Uri(new File(tempPath, imageName)));
                    break;
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        beginCrop(data.getData());
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    Uri responseUri = Crop.getOutput(data);
                    // Picks the reader that matches the cropper beginCrop started, using the same
                    // SDK 21 boundary.
                    Uri newUri = (Build.VERSION.SDK_INT < 21) ? UCrop.getOutput(data) : responseUri;
                    updateAvatar("avatar", FileUtil.Uri2RealFilePath(profileView.getBaseContext(), newUri));
                    break;
                // This request code is not started in this class. The region picker that uses it
                // must return "province" and "city" extras.
                case UPDATE_REGION:
                    if (data != null) {
                        String province = data.getStringExtra("province");
                        String city = data.getStringExtra("city");
                        updateRegion(province, city);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestory() {
        // Unregistering before clearing the view stops bus events from reaching onRevMessages,
        // which does not check for a null view.
        EventBusUtil.unregister(this);
        profileView = null;
    }

    /**
     * MAIN thread mode lets the handler update the view directly. Only the sign, fxid and nick
     * types are handled, and other types are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevMessages(UIMessageEvent messageEvent) {
        if (messageEvent.getAction().equals("action_update_info")) {
            JSONObject jsonObject = (JSONObject) messageEvent.getMsgObject();
            String type = jsonObject.getString("type");
            if ("sign".equals(type)) {
                String sign = jsonObject.getString("sign");
                profileView.onSignUpdate(sign, true);
            } else if ("fxid".equals(type)) {
                String fxid = jsonObject.getString("fxid");
                profileView.onFxidUpdate(fxid, true);
            } else if ("nick".equals(type)) {
                String nick = jsonObject.getString("nick");
                profileView.onNickUpdate(nick, true);
            }
        }
    }

    private void beginCrop(Uri source) {
        try {
            // The crop is written into the temp directory under the current imageName, and
            // PHOTO_REQUEST_CUT later turns the returned Uri back into a file path for the upload.
            Uri outputUri = FileUtil.RealFilePath2Uri(new File(tempPath, imageName));
            // Older devices use uCrop, newer ones the soundcloud cropper
            if (Build.VERSION.SDK_INT < 21) {
                // uCrop is limited to a 1:1 ratio and at most 150x150 pixels, while the other
                // cropper only enforces a square.
                UCrop.of(source, outputUri).withAspectRatio(1, 1).withMaxResultSize(150, 150).start(profileView.getBaseActivity(), PHOTO_REQUEST_CUT);
            } else {
                Crop.of(source, outputUri).asSquare().start(profileView.getBaseActivity(), PHOTO_REQUEST_CUT);
            }
        } catch (Exception e) {
            // The exception is recorded and not rethrown, so no crop screen opens and the avatar
            // flow simply stops.
            CrashHandler.getInstance().RecordException(e);
        }
    }
}
