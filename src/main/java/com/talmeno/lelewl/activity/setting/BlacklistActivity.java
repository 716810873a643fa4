/*
 * Lists the users in the blacklist and lets the user filter them by text or open a user's details
 * page. initData resolves each blacklist entry's value into a User through an async lookup. Each
 * result is appended to a shared list that becomes both the full list (friendList) and the shown
 * list (mData). The search watcher rebuilds mData from friendList, and a click opens the details
 * page for the user at that position in mData.
 */
package com.talmeno.lelewl.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.search.LocalSearchAdapter;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.client.HTModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BlacklistActivity extends AppCompatActivity {

    private ListView listView;
    private ImageView iv_search;

    /**
     * The list the adapter currently shows, so click positions are looked up here, not in
     * friendList.
     */
    private List<User> mData = new ArrayList<>();
    /**
     * The full, unfiltered blacklist that search filters from and falls back to.
     */
    private List<User> friendList;
    private LocalSearchAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mData, which matches the adapter as long as every change to
                // mData is also passed to the adapter.
                User userOther = mData.get(position);

                //进入点击的用户详情页面

                Intent intent = new Intent(BlacklistActivity.this, UserDetailsActivity.class)
                        .putExtra("userId", userOther.getUserId());
                startActivity(intent);

            }
        });
    }

    private void initData() {
        // A new list replaces any previous one, so each call rebuilds the list from the blacklist
        // map rather than adding to it.
        final List<User> list = new ArrayList<>();
        friendList = list;
        Map<String, String> map = HTClient.getInstance().getHtModel().getBlackUserMap();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            // Lookups finish asynchronously. Each result is added to the shared list and the
            // adapter is refreshed, so rows appear as users resolve.
            HTClient.getInstance().getHtModel().getUserInfoAllScopeAsync(value, new HTModel.GetUserInfoCallBack() {
                @Override
                public void onResult(User user) {
                    list.add(user);
                    mData = friendList;
                    mAdapter.setData(mData);
                }
            });
        }
        // The adapter gets the list right away, before the lookups fill it, so an empty blacklist
        // simply shows an empty list.
        mData = friendList;
        mAdapter.setData(mData);
        // Sorts whatever the list holds when this line runs.
        Collections.sort(friendList, new PinyinComparator());

    }

    /**
     * Orders users by initial letter, then by nickname within the same letter. "#" always sorts
     * after any other letter, e.g. "B" vs "#" returns -1.
     */
    public class PinyinComparator implements Comparator<User> {
        @Override
        public int compare(User o1, User o2) {
            String sortLetter1 = o1.getInitialLetter();
            String sortLetter2 = o2.getInitialLetter();
            if (sortLetter1.equals(sortLetter2)) {
                return o1.getNick().compareTo(o2.getNick());
            } else if ("#".equals(sortLetter1)) {
                return 1;
            } else if ("#".equals(sortLetter2)) {
                return -1;
            }
            return sortLetter1.compareTo(sortLetter2);
        }

        private boolean isEmpty(String str) {
            return "".equals(str.trim());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the load again on each resume, after onCreate's own call, so the list is rebuilt
        // when returning from a details page.
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        setTextChangedListener(etSearch);

        mAdapter = new LocalSearchAdapter(this);
        listView.setAdapter(mAdapter);

    }
    private void setTextChangedListener(final EditText etSearch) {

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the full list. A text of only spaces trims to "", which
                // every nick contains, so all users are kept.
                if (s.length() > 0) {
                    String keyWorld = etSearch.getText().toString().trim();

                    List<User> users = new ArrayList<>();
                    for (User user: friendList
                            ) {
                        // A user matches when the trimmed keyword occurs, case-sensitively, in
                        // either the nickname or the user id.
                        if (user.getNick().contains(keyWorld) || user.getUserId().contains(keyWorld)){
                            users.add(user);
                        }
                    }
                    mData = users;
                    refreshList(mData);

                } else {
                    mData = friendList;
                    refreshList(mData);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void refreshList(List<User> users) {
        mAdapter.setData(users);
    }

    public void onClick(View view){
        // Only the back button's id is handled, by closing the screen. Other ids do nothing.
        int id = view.getId();

        if (id == R.id.iv_back){
            finish();
        }


    }
}
