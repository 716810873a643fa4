/*
 * Shows one status category of the user's regular deposits in a pull-to-refresh, load-more list.
 * onCreateView reads the "type" argument, then builds the view and the adapter before it registers
 * listeners and starts the first download, because the download callback uses both. Each request
 * asks for one page of rows items, filtered by status equal to type. Page 1 replaces the list and
 * later pages append to it. The adapter holds this same list, so its cancellations show up here
 * too, and a failed load-more steps the page counter back so that the next attempt asks for the
 * same page.
 */
package com.talmeno.lelewl.activity.main.fulebao.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.fulebao.adapter.FulebaoFragmentAdater;
import com.talmeno.lelewl.activity.main.fulebao.bean.RegularInfo;
import com.talmeno.sdk.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FulebaoListFragment extends Fragment {

    private LinearLayoutManager mLinearLayoutManager;
    private XRecyclerView mRecyclerView;
    private FulebaoFragmentAdater mAdater;
    /**
     * One-based; onLoadMore raises it before requesting and onRefresh resets it to 1.
     */
    private int page = 1;
    private int rows = 10;
    /**
     * Replaced outright by the server's list on page 1, and that list is what the adapter then
     * holds and appends to.
     */
    private List<RegularInfo.DataBean.ListBean> mData = new ArrayList<>();
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fulebao_list, container, false);
        // Requires an arguments Bundle with an int "type"; without one getArguments() returns null
        // and this line throws.
        type = getArguments().getInt("type");
        initView(view);
        initData();
        setListener();
        downLoad();
        return view;
    }

    private void downLoad() {
        RequestParams params = new RequestParams("https://api.service.example/finacing/regular/regular");
        params.addParameter("userid", HTApp.getInstance().getUserInfo().getUserId());
        params.addParameter("page", page);
        params.addParameter("rows", rows);
        params.addParameter("status", type);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RegularInfo regularInfo = GsonUtils.parse(RegularInfo.class, result);
                List<RegularInfo.DataBean.ListBean> data = regularInfo.getData().getList();
                // Assigning instead of clearing drops every earlier row, so a refresh never mixes
                // stale pages with fresh ones.
                if (page == 1) {
                    mData = data;
                } else {
                    mData.addAll(data);
                }
                mAdater.setData(mData);

                mRecyclerView.refreshComplete();
                // Paging stops only on an empty page; with rows 10, a page of 4 items still allows
                // one more request, which then returns 0.
                if(data.size() == 0) {
                    mRecyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment made by onLoadMore so a retry asks for the same page; a
                // failed first page stays at 1.
                if (page > 1) {
                    page = page - 1;
                }
                mRecyclerView.refreshComplete();
                // The response can arrive after the fragment is detached, when there is no context
                // for the toast.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setListener() {
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the success handler replace the list instead of appending
                // to it.
                page = 1;
                downLoad();
            }

            @Override
            public void onLoadMore() {
                page = page+1;
                downLoad();
            }
        });
    }

    private void initData() {
        mAdater = new FulebaoFragmentAdater(getContext(), type);
        mRecyclerView.setAdapter(mAdater);
    }

    private void initView(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

}
