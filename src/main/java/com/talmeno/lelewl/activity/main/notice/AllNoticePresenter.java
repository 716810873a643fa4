/*
 * Pages through moment messages from the local database as JSON objects for the notice view. Every
 * load rereads the whole table and rebuilds the shared notices list up to the requested page. The
 * list returned by getAllNotice therefore stays the same object throughout, and only its contents
 * change.
 */
package com.talmeno.lelewl.activity.main.notice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.model.MomentsMessage;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全部通知：本地保存的朋友圈通知（点赞、评论），新的在前，每页 20 条
 */
public class AllNoticePresenter implements AllNoticeBasePresenter {

    private static final int PAGE_SIZE = 20;

    private AllNoticeView noticeView;
    private final List<JSONObject> notices = new ArrayList<>();

    public AllNoticePresenter(AllNoticeView noticeView) {
        this.noticeView = noticeView;
        noticeView.setPresenter(this);
    }

    @Override
    public void start() {
        onRefresh();
    }

    @Override
    public List<JSONObject> getAllNotice() {
        return notices;
    }

    @Override
    public void onRefresh() {
        load(0);
    }

    /**
     * @param num 要加载的页（0 起）
     */
    @Override
    public void onLoadMore(int num) {
        load(num);
    }

    private void load(int page) {
        List<MomentsMessage> all = HTDatabaseManager.getInstance().getMomentsMessageList();
        // The list from the database manager is reversed in place before paging.
        Collections.reverse(all);
        // With 45 messages, page 1 ends at 40 and page 2 at 45; page 3 also ends at 45.
        int end = Math.min(all.size(), (page + 1) * PAGE_SIZE);
        // A page that adds no rows beyond those already shown triggers the toast, for example page
        // 3 in that case, since 45 is not more than 45. The list is still rebuilt and the view
        // refreshed.
        if (page > 0 && end <= notices.size()) {
            noticeView.showToast("没有更多通知了");
        }
        notices.clear();
        for (MomentsMessage message : all.subList(0, end)) {
            notices.add((JSONObject) JSON.toJSON(message));
        }
        noticeView.RefreshList();
        noticeView.cancleRefresh();
    }

    @Override
    public void onDestory() {
        noticeView = null;
    }
}
