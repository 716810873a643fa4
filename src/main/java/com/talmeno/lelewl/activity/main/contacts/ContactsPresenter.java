/*
 * Drives the contacts screen by keeping a list copied from ContactsManager's contact map and
 * turning view actions into SDK calls. The list is filled unsorted in the constructor, replaced
 * with a sorted copy by getContactsListInDb, and afterwards changed in place by deleteContacts,
 * deleteContactOnBroast and refreshContactsInLocal. Deleting removes the user from the shared map
 * and the list, then sends a command message to that user behind a progress dialog. Blacklisting
 * goes through a confirmation dialog and then EMClient. Server refresh runs on a pool thread, and
 * invite counts are read from and written to HTDatabaseManager.
 */
package com.talmeno.lelewl.activity.main.contacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.utils.ThreadUtil;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.manager.ContactsManager;
import com.talmeno.sdk.manager.HTChatManager;
import com.talmeno.sdk.model.CmdMessage;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.utils.business.HTMessageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ContactsPresenter implements BaseContactsPresenter {
    private final String TAG = ContactsPresenter.class.getSimpleName();

    /**
     * Holds the map's values, sorted by PinyinComparator once getContactsListInDb or
     * refreshContactsInLocal has run; right after construction it is in the map's own order.
     */
    private List<User> contacts;
    private ContactsView contactsView;

    public ContactsPresenter(ContactsView contactsView) {
        this.contactsView = contactsView;
        this.contactsView.setPresenter(this);
        Collection<User> values = ContactsManager.getInstance().getContactMap().values();
        if (values != null && values.size() > 0) {
            contacts = new ArrayList<>(values);
        } else {
            contacts = new ArrayList<>();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public List<User> getContactsListInDb() {
        Collection<User> values = ContactsManager.getInstance().getContactMap().values();
        if (values != null && values.size() > 0) {
            // values() is a Collection rather than a List, so it is copied into an ArrayList that
            // Collections.sort can reorder; the field then points to this new list.
            contacts = sortList(new ArrayList<>(values));
        } else {
            contacts = new ArrayList<>();
        }
        // Returns the field itself, not a copy, so a caller holding it sees the later in-place
        // removals and refills.
        return contacts;
    }


    /**
     * 删除联系人
     */
    @Override
    public void deleteContacts(String userId) {
        Map<String, User> contactMap = ContactsManager.getInstance().getContactMap();
        // Lookup is by map key; an unknown userId leaves everything untouched and no dialog or
        // command is sent.
        User oldUser = contactMap.get(userId);
        if(oldUser !=null) {
            contactMap.remove(oldUser.getUserId());
            contacts.remove(oldUser);
            // Local removal comes first, so the contact is already gone from the map and list even
            // if the delete command later fails.
            deleteContact(oldUser);
        }
    }


    /**
     * 移动到黑名单
     *
     * @param userId
     */
    @Override
    public void moveUserToBlack(final String userId) {
        // Reuses the delete-dialog layout with its title and message replaced; blacklisting only
        // starts when OK is pressed, and cancel just closes the dialog.
        final View alertLayout = View.inflate(contactsView.getBaseContext(), R.layout.layout_alert_dialog_delete, null);
        final TextView tv_delete_title = (TextView) alertLayout.findViewById(R.id.tv_delete_title);
        final TextView tv_delete_people = (TextView) alertLayout.findViewById(R.id.tv_delete_people);
        final TextView tv_cancle = (TextView) alertLayout.findViewById(R.id.tv_cancle);
        final TextView tv_ok = (TextView) alertLayout.findViewById(R.id.tv_ok);

        //设置标题
        tv_delete_title.setText(R.string.prompt);
        //设置将好友用户
        tv_delete_people.setText(R.string.Into_the_blacklist);
        //create alert dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(contactsView.getBaseActivity());
        alert.setView(alertLayout);
        // show() builds and displays the dialog and returns it, which lets both button listeners
        // dismiss it.
        final AlertDialog dialog = alert.show();

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //加入黑名单
                addBlackUser(userId);
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 拉黑好友(阻止消息)
     */
    private void addBlackUser(final String userid) {
        EMClient.getInstance().contactManager().aysncAddUserToBlackList(userid, true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Both callbacks post their work to the activity's UI thread before showing a
                // toast.
                contactsView.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort("已添加到黑名单");
                        // The local blacklist record is saved only after the SDK reports success;
                        // on error only the error text is shown.
                        HTClient.getInstance().getHtModel().saveBlackUser(userid);
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                contactsView.getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * 对于其他人删除好友的处理
     *
     * @param userId
     */
    public void deleteContactOnBroast(String userId) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getUserId().equals(userId)) {
                contacts.remove(i);
            }
        }

        // Unlike deleteContacts, no command message is sent here; the contact is dropped from
        // ContactsManager and its invite messages are deleted from the database.
        ContactsManager.getInstance().deleteContact(userId);
        HTDatabaseManager.getInstance().deleteInviteMessage(null, userId);
    }

    private void deleteContact(final User tobeDeleteUser) {
        // The dialog can't be closed by touching outside, so it stays until the send callback
        // reports success or failure.
        final ProgressDialog pd = new ProgressDialog(contactsView.getBaseActivity());
        pd.setMessage(contactsView.getBaseContext().getResources().getString(R.string.deleting));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        sendDeleteCmd(tobeDeleteUser, new HTChatManager.HTMessageCallBack() {
            @Override
            public void onSuccess(HTMessage message) {
                pd.dismiss();
                T.showShort(contactsView.getBaseActivity().getResources().getString(R.string.delete_sucess));//已删除
            }

            @Override
            public void onFailure(HTMessage message) {
                pd.dismiss();
                T.showShort(contactsView.getBaseActivity().getResources().getString(R.string.Delete_failed));//删除失败
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Builds the body {"action":"syscmd_contact_delete","data":{"userId":<own userId>}} and sends
     * it as a single-chat command to the removed user; the from field uses the local fxid while
     * the payload carries the local userId.
     */
    private void sendDeleteCmd(User destUser, HTChatManager.HTMessageCallBack callBack) {
        LocalUserInfo localUserInfo = HTApp.getInstance().getUserInfo();
        JSONObject ext = new JSONObject();
        ext.put("action", "syscmd_contact_delete");
        JSONObject data = new JSONObject();
        data.put("userId" ,localUserInfo.getUserId());
        ext.put("data" , data);
        CmdMessage message = HTMessageUtils.createBaseCmdMessage();
        message.setFrom(HTApp.getInstance().getUserInfo().getFxid());
        message.setTo(destUser.getUserId());
        message.setBody(ext.toJSONString());
        message.setChatType(HTMessage.ChatType.SingleChat.ordinal());
        HTClient.getInstance().getHTChatManager().sendCmdMessage(message, callBack);
    }

    @Override
    public List<User> sortList(List<User> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list, new PinyinComparator());
        return list;
    }

    @Override
    public void refreshDatasInServer() {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The three refreshes run one after another, so an exception in one skips the rest
                // and is only recorded through CrashHandler.
                try {
                    HTClient.getInstance().getContactManager().asyncContactFromServer();
                    HTClient.getInstance().getGroupManager().refreshGroupList();
                    HTClient.getInstance().getHTChatManager().updateFavEmotions();
                } catch (Exception e) {
                    CrashHandler.getInstance().RecordException(e);
                }
            }
        });
    }

    @Override
    public int getInvitionCount() {
        // Reads the database on every call; nothing is cached here.
        return HTDatabaseManager.getInstance().getUnreadInviteCount();
    }

    @Override
    public int getContactsCount() {
        return contacts.size();
    }

    @Override
    public void clearInvitionCount() {
        // Writes 0 through saveUnreadMessageCount, then the view re-reads the count through
        // getInvitionCount and updates its badge.
        HTDatabaseManager.getInstance().saveUnreadMessageCount(0);
        contactsView.showInvitionCount();
    }

    @Override
    public void refreshContactsInLocal() {
        // Clears and refills the existing list rather than assigning a new one, so anyone holding
        // the earlier list object sees the new contents before the view redraws.
        contacts.clear();
        Collection<User> values = ContactsManager.getInstance().getContactMap().values();
        contacts.addAll(sortList(new ArrayList<>(values)));
        contactsView.refresh();
    }

    //    自定义的比较器
    public class PinyinComparator implements Comparator<User> {
        @Override
        public int compare(User lhs, User rhs) {
            // Orders by initial letter with "#" after every other letter, and by nick within the
            // same letter, both using String.compareTo. For example, initials "B", "#", "A" sort
            // as A, B, #, and two "A" users with nicks "Amy" and "Al" sort as Al, Amy.
            String lhsFirstLetter = lhs.getInitialLetter();
            String rhsFirstLetter = rhs.getInitialLetter();
            if (lhsFirstLetter.equals(rhsFirstLetter))
                return lhs.getNick().compareTo(rhs.getNick());
            if ("#".equals(lhsFirstLetter))
                return 1;
            if ("#".equals(rhsFirstLetter))
                return -1;
            return lhsFirstLetter.compareTo(rhsFirstLetter);
        }
    }
}
