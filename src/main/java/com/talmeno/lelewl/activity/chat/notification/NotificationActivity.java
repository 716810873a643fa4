/*
 * Shows notification messages for conversation "1" in a bottom-anchored list, loaded from the
 * local database ten at a time. onCreate wires the view, adapter and paging listener, then runs
 * loadData with the current time as cursor. Each load-more moves the cursor to the last loaded
 * item's local time and reloads. New results are appended to mData, which the adapter shares.
 */
package com.talmeno.lelewl.activity.chat.notification;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;
import com.talmeno.sdk.eventbus.EventBusUtil;
import com.talmeno.sdk.eventbus.UIMessageEvent;
import com.talmeno.sdk.model.HTMessage;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

    private XRecyclerView mRecyclerView;
    private List<HTMessage> mData = new ArrayList<>();
    private NotificationAdapter mAdapter;
    private long time = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle("系统通知");
        setTitleCenter();

        initView();
        initData();
        setListener();
        loadData();
    }

    private void loadData() {
        // Because this check sits inside loadData, the mark-all-read event is posted again on
        // every page load, not only the first.
        if (getIntent().getIntExtra("fromTopNotify", 0) == 1) {
            //更新系统通知
            EventBusUtil.sendEvent(new UIMessageEvent("ui_mark_user_all_read", "1"));
        }
        List<HTMessage> msgList = HTDatabaseManager.getInstance().loadMoreMsgFromDB("1",time,10, HTMessage.ChatType.SingleChat.ordinal());
        if (msgList.size() != 0) {
            int size = mData.size();
            mData.addAll(msgList);
            mAdapter.setData(mData);
            mRecyclerView.refreshComplete();
            // Example: the first page of 10 gives 10 items, so the list goes to position 0. A
            // second page of 10 makes 20, so it scrolls to size - 1 = 9, the last row of the
            // previous page.
            if(mData.size() <= 10){
                mRecyclerView.scrollToPosition(0);
            }else{
                //刚开始加载 10条数据，不滚动，其后的，均滚动到上一次的数量
                mRecyclerView.scrollToPosition(size - 1);
            }
        } else {
            // An empty page stops further load-more calls, and refreshComplete is not called on
            // this path.
            mRecyclerView.setNoMore(true);
        }
    }

    private void initData() {
        mAdapter = new NotificationAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
    }

    private void setListener() {
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                time = System.currentTimeMillis();
                mData.clear();
                loadData();
            }

            @Override
            public void onLoadMore() {
                // The last held item's local time becomes the cursor, so the next query continues
                // from where the loaded list ends.
                time = mData.get(mData.size() - 1).getLocalTime();
                loadData();
            }
        });
    }

    private void initView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        // The third argument reverses the layout, so item 0 is drawn at the bottom.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
    }


}
