/*
 * Presenter that sends one edited profile field (nickname, fxid or signature) to the server and
 * reports the outcome to its view. The constructor registers itself with the view. update reads
 * the input, the original value and the type from the view, maps the type to a key with getKey,
 * and passes all three to updateInfo. updateInfo validates locally, shows a loading dialog and
 * sends the request. On the success code it writes the value into the cached user info, saves it,
 * broadcasts an "action_update_info" event and tells the view. onDestory clears the view
 * reference, which the response callback checks before its final notifications.
 */
package com.talmeno.lelewl.activity.main.profile.info.update;

import android.app.Dialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.me.UserInfoUpdataApi;
import com.talmeno.api.response.NodeResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.Validator;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.utils.TaskExecuter;

public class UpdateProfilePrestener implements UpdateProfileBasePrester {


    private UpdateProfileView updateProfileView;

    /**
     * Type codes shared by getKey and getTitle; any other value from the view's getType yields an
     * empty key and an empty title.
     */
    private static final int TYPE_NICK = 0;
    private static final int TYPE_FXID = 1;
    private static final int TYPE_SIGN = 2;


    public UpdateProfilePrestener(UpdateProfileView updateProfileView) {
        this.updateProfileView = updateProfileView;
        // Registering here means the view holds its presenter as soon as the presenter is
        // constructed.
        updateProfileView.setPresenter(this);
    }


    @Override
    public void update() {
        // 编辑的Text的内容
        String inputString = updateProfileView.getInputString();
        // 原来的昵称或者sign,若结果相同，直接返回
        String defultString = updateProfileView.getDefultString();
        // An unrecognised type gives an empty key, which makes updateInfo return without doing
        // anything.
        String key = getKey(updateProfileView.getType());
        updateInfo(key, inputString, defultString);
    }

    @Override
    public void updateInfo(final String key, final String value, String defultString) {
        // 非空验证
        // 修改后的Text和原来的相同，即没有改变时直接返回
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || (defultString != null && value.equals(defultString))) {
            return;
        }
        // 迷信号不能是中文
        if ("fxid".equals(key) && Validator.isChinese(value)) {
            updateProfileView.onUpdateFailed(updateProfileView.getBaseActivity().getString(R.string.mixin_can_not_has_chinese));
            return;
        }
        // 名字和签名不能超过30个字
        if (value.length() > 30) {
            updateProfileView.onUpdateFailed(updateProfileView.getBaseActivity().getString(R.string.string_not_30));
            return;
        }
        // The dialog is shown only after every local check passes, and the callback dismisses it
        // first, whatever the response code.
        final Dialog progressDialog = HTApp.getInstance().createLoadingDialog(updateProfileView.getBaseActivity(), updateProfileView.getBaseActivity().getString(R.string.are_uploading));
         progressDialog.show();
        final LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();
        JSONObject json = new JSONObject();
        // The request body holds just the one changed field, for example {"sign": "hello"}.
        json.put(key, value);
        UserInfoUpdataApi api = new UserInfoUpdataApi(userInfo.getUserId(), userInfo.getTokenid(), json);
        TaskExecuter.execute(api, new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int code, Object bean) {
                progressDialog.dismiss();
                final NodeResponse result = (NodeResponse) bean;
                // Only the success code changes local state; any other code leaves the cached user
                // info as it was.
                if (result.getResponseCode() == HTAction.HTTP_CODE_SUCCESS) {
                    // 如果修改sign
                    if (key.equals("sign")) userInfo.setSign(value);
                    if (key.equals("nick")) userInfo.setNick(value);
                    if (key.equals("fxid")) userInfo.setFxid(value);
                    // 保存用户到本地
                    HTApp.getInstance().setUserInfo(userInfo);

                    // The event carries the key under "type" plus the key/value pair itself, e.g.
                    // {"type":"nick","nick":"new name"}, so listeners can tell which field
                    // changed.
                    JSONObject object = new JSONObject();
                    object.put("type", key);
                    object.put(key, value);
                    EventBusUtil.sendEvent(new UIMessageEvent("action_update_info", object));
                    // The view may have been cleared by onDestory while the request was running,
                    // and in that case the notification is skipped.
                    if (updateProfileView != null) {
                        updateProfileView.onUpdateSuccess(updateProfileView.getBaseActivity().getString(R.string.update_success));
                    }
                } else if (updateProfileView != null) {
                    updateProfileView.onUpdateFailed("更新失败");
                }
            }
        });
    }

    /**
     * Maps a type code to a localized dialog title; unknown codes return an empty string.
     */
    public String getTitle(int type) {
        String title = "";
        switch (type) {
            case TYPE_NICK:
                title = updateProfileView.getBaseActivity().getString(R.string.change_nick);
                break;
            case TYPE_FXID:
                title = updateProfileView.getBaseActivity().getString(R.string.change_mixin);
                break;
            case TYPE_SIGN:
                title = updateProfileView.getBaseActivity().getString(R.string.change_personalized_signature);
                break;
        }
        return title;
    }

    @Override
    public void onDestory() {
        // Dropping the reference lets the view be collected and tells a pending response callback
        // that the view is gone.
        updateProfileView = null;
    }

    /**
     * Server field names; they must match the strings that updateInfo compares against when
     * updating the cached user info.
     */
    public String getKey(int type) {
        String key = "";
        switch (type) {
            case TYPE_NICK:
                key = "nick";
                break;
            case TYPE_FXID:
                key = "fxid";
                break;
            case TYPE_SIGN:
                key = "sign";
                break;
        }
        return key;
    }
}
