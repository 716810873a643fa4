/*
 * Declares what a contacts presenter offers its view: loading and sorting the contact list,
 * deleting or blacklisting a contact, refreshing contacts and groups from the server or from local
 * data, and reading, counting or clearing unread invites.
 */
package com.talmeno.lelewl.activity.main.contacts;

import com.talmeno.lelewl.activity.BasePresenter;
import com.talmeno.lelewl.model.User;

import java.util.List;

public interface BaseContactsPresenter extends BasePresenter {

    /**
     * 从内存中或者数据库中获取联系人列表,并排序
     * @return
     */
    List<User> getContactsListInDb();

    /**
     * 删除好友
     * @param userId
     */
    void deleteContacts(String userId);

    /**
     * 移动到黑名单
     * @param userId
     */
    void moveUserToBlack(final String userId);


    /**
     * 对好友进行排序
     * @return
     */
    List<User> sortList(List<User> list);
    /**
     * 从sdk更新联系人和群
     */
    void refreshDatasInServer();

    /**
     * 获取未读邀请数量
     * @return
     */
    int getInvitionCount();

    /**
     * 获取联系人列表大小
     * @return
     */
    int getContactsCount();

    /**
     * 清除未读的邀请数量
     */
    void clearInvitionCount();

    /**
     * 重新刷新联系人
     */
    void refreshContactsInLocal();

}
