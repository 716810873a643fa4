/*
 * Declares the presenter contract for a notice list: notices as JSON objects, refresh, load more,
 * teardown.
 */
package com.talmeno.lelewl.activity.main.notice;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.activity.BasePresenter;

import java.util.List;

public interface AllNoticeBasePresenter extends BasePresenter {

    List<JSONObject> getAllNotice();

    void onRefresh();

    void onLoadMore(int num);

    void onDestory();
}
