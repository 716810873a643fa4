/*
 * Contract through which the profile presenter reads the user info and pushes outcomes back to the
 * screen. There is one message pair for failure and success, plus one callback per field carrying
 * the new value and a success flag.
 */
package com.talmeno.lelewl.activity.main.profile.info.profile;

import com.talmeno.lelewl.activity.BaseView;
import com.talmeno.lelewl.model.LocalUserInfo;

/**
 * 个人资料界面：各项修改成功后的显示
 */
public interface ProfileView extends BaseView<ProfilePrester> {

    LocalUserInfo getUserInfo();

    void onUpdateFailed(String message);

    void onUpdateSuccess(String message);

    /**
     * sexRes is a string resource id, not text.
     */
    void onSexUpdate(int sexRes, boolean success);

    void onRegionUpdate(String region, boolean success);

    void onAvatarUpdate(String localPath, boolean success);

    void onSignUpdate(String sign, boolean success);

    void onFxidUpdate(String fxid, boolean success);

    void onNickUpdate(String nick, boolean success);
}
