package com.talmeno.lelewl.activity.main.contacts;

import com.talmeno.lelewl.activity.BaseView;
import com.talmeno.lelewl.model.User;

/**
 * 联系人界面
 */
public interface ContactsView extends BaseView<ContactsPresenter> {

    /**
     * 显示dialog选择
     */
    void showItemDialog(final User user);

    /**
     * 显示siderbar
     */
    void showSiderBar();

    /**
     * 显示邀请数字
     */
    void showInvitionCount();

    /**
     * 显示所有联系人
     */
    void showContactsCount(int count);

    /**
     * 刷新界面
     */
    void refresh();


}
