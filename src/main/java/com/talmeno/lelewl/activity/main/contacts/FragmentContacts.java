/*
 * Shows the contact list with a header of entry rows and a footer holding the total, backed by a
 * ContactsPresenter created in onAttach. onCreateView builds the ListView and sidebar.
 * onActivityCreated registers for EventBus, builds the adapter from the presenter's list, wires
 * clicks, shows the invite count and starts a server refresh. Later changes arrive as
 * UIMessageEvent actions on the main thread or through refresh on resume. Each one redraws the
 * adapter and total from the presenter's list. The hosting activity receives the invite count
 * through ContactsListener.
 */
package com.talmeno.lelewl.activity.main.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.addfriends.newfriend.NewFriendsActivity;
import com.talmeno.lelewl.activity.chat.group.GroupListActivity;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.model.User;
import com.talmeno.lelewl.utils.UIUtils;
import com.talmeno.lelewl.widget.AlertMenuInfo;
import com.talmeno.lelewl.widget.HTAlertDialog;
import com.talmeno.sdk.app.CrashHandler;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentContacts extends Fragment implements View.OnClickListener,
        ContactsView {
    private ContactsPresenter contactsPresenter;
    private ContactsListener contactsListener;

    /**
     * 字母索引的sidebar
     */
    private Sidebar sidebar;
    private TextView tv_unread;
    private TextView tv_total;
    /**
     * 联系人的listview
     */
    private ListView listView;
    private ContactsAdapter adapter;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The presenter is created before any view exists, so its constructor only reads the
        // contact map.
        contactsPresenter = new ContactsPresenter(this);
        // The listener is set only when the hosting activity implements ContactsListener.
        if (activity instanceof ContactsListener) {
            contactsListener = (ContactsListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactlist, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // 添加listview header和footer
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_list_footer, null);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_list_header, null);
        // The header takes position 0 and the footer takes adapter.getCount() + 1, so every
        // contact row sits one position after its adapter index.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        sidebar = (Sidebar) view.findViewById(R.id.sidebar);
        tv_unread = (TextView) headerView.findViewById(R.id.tv_unread);
        tv_total = (TextView) footerView.findViewById(R.id.tv_total);
        // The sidebar must be found first; showSiderBar makes it visible and binds it to listView.
        showSiderBar();
        headerView.findViewById(R.id.re_newfriends).setOnClickListener(this); // 新的朋友
        headerView.findViewById(R.id.re_chatroom).setOnClickListener(this); // 群聊
        headerView.findViewById(R.id.re_tag).setOnClickListener(this);
        headerView.findViewById(R.id.re_public).setOnClickListener(this);
        headerView.findViewById(R.id.re_sevice).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusUtil.register(this);
        // The adapter is built from the presenter's list object, which the presenter later edits
        // in place.
        adapter = new ContactsAdapter(getActivity(), contactsPresenter.getContactsListInDb());
        listView.setAdapter(adapter);
        showContactsCount(contactsPresenter.getContactsCount());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳过header和footer
                if (position == 0 || position == (adapter.getCount() + 1)) {
                    return;
                }
                // Subtracts one for the header: with 3 contacts, positions 1 to 3 map to items 0
                // to 2, while 0 and 4 (header and footer) already returned.
                User user = adapter.getItem(position - 1);
                startActivity(new Intent(getActivity(), UserDetailsActivity.class).putExtra
                        ("userId", user.getUserId()));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true even for the header and footer, consuming the long press there as
                // well.
                if (position == 0 || position == (adapter.getCount() + 1)) {
                    return true;
                }
                final User user = adapter.getItem(position - 1);
                showItemDialog(user);
                return true;
            }
        });
        showInvitionCount();
        // Runs in the background; its result is not applied to the list here.
        contactsPresenter.refreshDatasInServer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_newfriends:
                // The badge is cleared right after launch; onActivityResult re-reads the count
                // when the result is RESULT_OK.
                startActivityForResult(new Intent(getActivity(), NewFriendsActivity.class), 10086);
                contactsPresenter.clearInvitionCount();
                break;
            case R.id.re_chatroom:
                startActivity(new Intent(getActivity(), GroupListActivity.class));
                break;
        }
    }

    @Override
    public Context getBaseContext() {
        return getContext();
    }


    @Override
    public Activity getBaseActivity() {
        return FragmentContacts.this.getActivity();
    }

    @Override
    public void setPresenter(ContactsPresenter presenter) {

    }

    @Override
    public void showItemDialog(final User user) {
        // Menu item 0 deletes and item 1 blacklists; the ids match the cases in the listener
        // below.
        new HTAlertDialog(getContext(), null,
                new ArrayList<>(Arrays.asList(new AlertMenuInfo(0, UIUtils.getString(R.string.delete)),
                        new AlertMenuInfo(1, UIUtils.getString(R.string.to_black)))))
                .init(new HTAlertDialog.OnItemClickListner() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0:
                                contactsPresenter.deleteContacts(user.getUserId());
                                break;
                            case 1:
                                contactsPresenter.moveUserToBlack(user.getUserId());
                                break;
                        }
                        // Redraws after either choice; deleteContacts has already changed the
                        // list, while blacklisting has only opened its confirmation dialog at this
                        // point.
                        refresh();
                    }
                });
    }

    @Override
    public void showSiderBar() {
        sidebar.setVisibility(View.VISIBLE);
        sidebar.setListView(listView);
    }

    @Override
    public void showInvitionCount() {
        int invitionCount = contactsPresenter.getInvitionCount();
        // A count of zero hides the badge instead of showing "0".
        if (invitionCount != 0) {
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText(invitionCount + "");
        } else {
            tv_unread.setVisibility(View.GONE);
        }
        contactsListener.showInvitionCount(invitionCount);
    }

    @Override
    public void showContactsCount(int count) {
        // The number is followed directly by the localized suffix string.
        tv_total.setText(count + getString(R.string.more_people));
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
        showContactsCount(contactsPresenter.getContactsCount());
    }

    /**
     * Runs on the main thread so the handlers can touch views. ui_contact_changed rebuilds the
     * list, ui_invite_message updates the badge, and ui_delete_friend drops the user whose id is
     * the event's object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevMessages(UIMessageEvent event) {
        String action = event.getAction();
        if ("ui_contact_changed".equals(action)) {
            contactsPresenter.refreshContactsInLocal();
        } else if ("ui_invite_message".equals(action)) {
            showInvitionCount();
        } else if ("ui_delete_friend".equals(action)) {
            String userId = (String) event.getMsgObject();
            //对于其他人删除好友的处理
            contactsPresenter.deleteContactOnBroast(userId);
            // deleteContactOnBroast does not notify the view, unlike refreshContactsInLocal, so
            // the redraw is requested here.
            refresh();
        }
    }

    public interface ContactsListener {
        void showInvitionCount(int count);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, picking up list changes made while the fragment was hidden.
        refresh();
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped so a failure is recorded and super.onDestroy still runs.
        try {
            EventBusUtil.unregister(this);
        } catch (Exception e) {
            CrashHandler.getInstance().RecordException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 新的朋友界面的处理逻辑
        if (resultCode == Activity.RESULT_OK) {
            showInvitionCount();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
