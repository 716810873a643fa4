/*
 * Lists the user's contacts so one can be picked as a transfer recipient. onCreateView inflates
 * the list and connects the sidebar to it. onActivityCreated runs after it and builds the list
 * from the contact map, sorted by initial letter and then by nickname. It then attaches the
 * adapter and the click handler. Tapping a row opens SubTransferAccountsActivity with TYPE 1 and
 * that user's id, then finishes the host activity.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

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

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.contacts.ContactsAdapter;
import com.talmeno.lelewl.activity.main.contacts.Sidebar;
import com.talmeno.lelewl.activity.main.wallet.activitys.SubTransferAccountsActivity;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.manager.ContactsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 转账好友列表碎片
 */
public class FriendListFragment extends Fragment{

    private ListView listView;
    private Sidebar sidebar;
    private ContactsAdapter adapter;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactlist, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        sidebar = (Sidebar) view.findViewById(R.id.sidebar);
        // Must run after listView is assigned, because showSiderBar hands listView to the sidebar.
        showSiderBar();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sortList sorts a List in place, so the map's values collection is first copied into a
        // new ArrayList.
        final List<User> userList = sortList(new ArrayList<>(ContactsManager.getInstance().getContactMap().values()));
        adapter = new ContactsAdapter(getActivity(), userList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                User item = adapter.getItem(i);
                Intent intent = new Intent(getContext(), SubTransferAccountsActivity.class);
                intent.putExtra("TYPE", 1);
                intent.putExtra("RECEIVER_USERID", item.getUserId());
                startActivity(intent);
                // Finishing the host after starting the transfer screen means Back from that
                // screen does not return to this list.
                getActivity().finish();
            }
        });
    }


    public List<User> sortList(List<User> data) {
        Collections.sort(data, new PinyinComparator());
        return data;
    }

    /**
     * Puts "#" after every other initial letter and breaks ties on equal letters by nickname.
     * Example: "B" against "#" returns -1, so B sorts first; "A" against "A" compares the two
     * nicknames.
     */
    public class PinyinComparator implements Comparator<User> {

        @Override
        public int compare(User o1, User o2) {
            String py1 = o1.getInitialLetter();
            String py2 = o2.getInitialLetter();
            // Tested before the "#" checks, so two "#" users are still ordered by nickname instead
            // of comparing as equal.
            if (py1.equals(py2)) {
                return o1.getNick().compareTo(o2.getNick());
            }else if("#".equals(py1)){
                return 1;
            }else if("#".equals(py2)){
                return -1;
            }
            return py1.compareTo(py2);
        }

    }


    public Context getBaseContext() {
        return getContext();
    }

    public Activity getBaseActivity() {
        return getActivity();
    }

    public void showSiderBar() {
        sidebar.setVisibility(View.VISIBLE);
        sidebar.setListView(listView);
    }


    /**
     * Only redraws from the adapter's current items; it does not reload contacts from
     * ContactsManager.
     */
    public void refresh() {

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
