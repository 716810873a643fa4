/*
 * Shows a paged list of records for the kind passed in the "TYPE" argument, loading 20 rows per
 * page. onCreateView builds the list and its adapter, then fetches page 1 with no date range.
 * Pull-to-refresh and load-more change mPageNum and call downLoad with the stored range. downLoad
 * waits for a shop login before sending its GET. Its callback reads mPageNum to choose between
 * replacing or appending mData and to pick which XRecyclerView loading state to end. A date range
 * arrives as a DateSelectInfo event over EventBus; it is stored, and loading restarts at page 1.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.adapter.RecodeAdapter;
import com.talmeno.lelewl.activity.main.wallet.bean.DateSelectInfo;
import com.talmeno.lelewl.activity.main.wallet.bean.RecodeInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TransactionRecordFragment extends Fragment {

    /**
     * Rows handed to the adapter; a page-1 response replaces this reference and later pages append
     * to it.
     */
    private List<RecodeInfo.DataBean.ListBean> mData = new ArrayList<>();
    /**
     * Record kind read from the arguments; it selects the endpoint and, for 1 or 2, also adds a
     * "type" parameter.
     */
    private int mType;
    /**
     * 1-based page sent with each request; the listeners, the response callbacks and getDate all
     * change it, so it must still hold the requested page when the response arrives.
     */
    private int mPageNum = 1;
    // 月份筛选的起止时间，刷新和加载更多时沿用
    private String mStart, mEnd;
    private XRecyclerView mRecyclerView;
    private RecodeAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so getDate receives date events from creation
        // until destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_transaction_record, container, false);
        // The arguments must contain "TYPE"; it is read before initData because the adapter is
        // built with it.
        mType = getArguments().getInt("TYPE");
        initView(inflate);
        initData();
        setListener();
        // The first load sends no start or end parameters; mPageNum is still 1, so the response
        // replaces the list and ends a refresh.
        downLoad(null,null);
        return inflate;
    }

    private void setListener() {
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay, refresh goes back to page 1 and reuses mStart/mEnd, so
                // an active date filter survives a pull-to-refresh.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPageNum = 1;
                        downLoad(mStart, mEnd);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The page advances before the request; onError steps it back on failure,
                        // so the next load-more asks for the same page again.
                        ++mPageNum;
                        downLoad(mStart, mEnd);
                    }
                }, 1000);
            }
        });
    }

    private void downLoad(String start,String end) {
        // The request is built and sent only inside loginShop's success callback; if HTClient has
        // a model, its cookie is attached.
        BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
            @Override
            public void onSuccess() {
                RequestParams params;
                // Types 3 and 4 each have their own endpoint; any other value, including 1 and 2,
                // uses the third one.
                if (mType == 3){
                    params = new RequestParams("https://api.wallet-app.example/app/records/transfer");
                }else if (mType == 4){
                    params = new RequestParams("https://api.wallet-app.example/app/records/reds");
                }else {
                    params = new RequestParams("https://api.wallet-app.example/app/records/transaction");
                }
                params.addParameter("page", mPageNum);
                params.addParameter("rows", 20);
                params.addParameter("userId", HTApp.getInstance().getUserInfo().getUserId());
                // Example: mType 1 sends type=0 and mType 2 sends type=1; types 3 and 4 send no
                // type parameter.
                if (mType == 1 || mType ==2){
                    params.addParameter("type",mType - 1);
                }
                // The range is sent only when both bounds are non-null; if either one is null,
                // neither is sent.
                if (start!=null && end!=null) {
                    params.addParameter("start", start);
                    params.addParameter("end", end);
                }
                if (HTClient.getInstance().getHtModel() != null) {
                    params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
                }
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        RecodeInfo parse = GsonUtils.parse(RecodeInfo.class, result);
                        // Only status 0 updates the list; any other status leaves mData and the
                        // loading indicator as they are.
                        if (parse.getStatus() == 0){
                            List<RecodeInfo.DataBean.ListBean> list = parse.getData().getList();
                            // Page 1 replaces the list (even when empty) and ends a refresh; later
                            // pages append and end a load-more.
                            if (mPageNum == 1) {
                                mData = list;
                                mRecyclerView.refreshComplete();
                            } else {
                                mData.addAll(list);
                                mRecyclerView.loadMoreComplete();
                            }
                            mAdapter.setData(mData);
                            // An empty page, for example page 3 returning 0 rows, switches off
                            // further load-more.
                            if (list.isEmpty()) {
                                mRecyclerView.setNoMore(true);
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        T.showShort("网络错误");
                        // After a failed page 1 only the refresh is ended; after a failed later
                        // page, mPageNum is decremented (3 becomes 2), so the next load-more asks
                        // for page 3 again.
                        if (mPageNum == 1) {
                            mRecyclerView.refreshComplete();
                        } else {
                            mPageNum--;
                            mRecyclerView.loadMoreComplete();
                        }
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                    @Override
                    public void onFinished() {
                    }
                });
            }
        });
    }

    private void initData() {
        mAdapter = new RecodeAdapter(getContext(),mType);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView(View inflate) {
        mRecyclerView = inflate.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Subscribe
    public void getDate(DateSelectInfo date){
        // Both bounds are kept in mStart/mEnd for later refresh and load-more calls, and are also
        // passed to downLoad directly.
        String startDate = mStart = date.startDate;
        String endDate = mEnd = date.endDate;
        // Old rows are cleared at once, so the previous range's records are not shown while the
        // new request runs; with page 1, the response then replaces the list.
        mData.clear();
        mAdapter.setData(mData);
        mPageNum = 1;
        downLoad(startDate , endDate);
    }
}
