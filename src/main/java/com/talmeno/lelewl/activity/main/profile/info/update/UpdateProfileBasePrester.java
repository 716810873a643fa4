/*
 * Presenter contract for editing one profile field: maps a type to a key and title, then submits
 * the change.
 */
package com.talmeno.lelewl.activity.main.profile.info.update;

public interface UpdateProfileBasePrester {
    void update();

    void updateInfo(String type, String s, String defultString);

    String getTitle(int type);

    // 销毁当前对象
    void onDestory();

    String getKey(int i);
}
