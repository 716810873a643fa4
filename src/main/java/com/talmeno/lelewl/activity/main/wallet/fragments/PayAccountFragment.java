/*
 * Lists the user's saved payment accounts, supports adding and deleting them, and in TYPE 1 lets
 * the user pick one. The list is fetched on view creation and on every resume as one page of up to
 * 50 rows, replacing mData and pushing it into the adapter. Status 1002 triggers a shop login and
 * a refetch. When TYPE is 1, tapping a row posts that row's bean on the default EventBus and
 * closes the host activity. Each delete view carries its row position in its tag. After a shop
 * login, the account is deleted by its card message id, and on status 0 it is removed from mData.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.AddAccountActivity;
import com.talmeno.lelewl.activity.main.wallet.adapter.PayAccountAdapter;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.activity.main.wallet.bean.PayAccountListInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.lelewl.widget.NoScrollListView;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 支付账户碎片
 */
public class PayAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to the adapter and used to gate row selection; only the value 1 changes behaviour in
     * this class.
     */
    private int type;
    /**
     * Starts empty and is replaced as a whole by each successful fetch; row clicks and delete tags
     * index into it by position.
     */
    private List<PayAccountListInfo.DataBean.ListBean> mData = new ArrayList<>();
    private NoScrollListView mListView;
    private Button bt_add;
    private PayAccountAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_account, container, false);
        // getInt without a default gives 0 when the key is absent; the arguments Bundle itself
        // must be set.
        type = getArguments().getInt("TYPE");
        // Order matters: initView finds mListView, initData builds mAdapter on it, and setListener
        // needs mAdapter to exist.
        initView(view);
        initData();
        downData();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        downData();
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    PayAccountListInfo.DataBean.ListBean listBean = mData.get(position);
                    // Any EventBus subscriber registered for ListBean receives the chosen account.
                    EventBus.getDefault().post(listBean);
                    getActivity().finish();
                }
            }
        });
        mAdapter.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete view's tag must hold its Integer row position; the cast unboxes it.
                final int position = (int) v.getTag();
                PayAccountListInfo.DataBean.ListBean listBean = mData.get(position);
                // The id is read before the asynchronous login, so the delete targets the row as
                // it was when tapped.
                final int id = listBean.getCardMessageId();
                BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                    @Override
                    public void onSuccess() {
                        deleteAccount(id,position);
                    }
                });
            }
        });
    }

    private void deleteAccount(int id, final int position) {
        String path = "https://api.wallet.example/app/cardMessage/cardMessages/%s";
        // Fills %s with the card message id, giving a resource path that ends in that id.
        String url = String.format(path, id);
        RequestParams params = new RequestParams(url);
        if (HTClient.getInstance().getHtModel() != null) {
            // The cookie is attached only when an HT model exists.
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        // Sent with the DELETE method, so the path alone identifies what is removed; no body is
        // set.
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                if (codeInfo.getStatus() == 0) {
                    // Removes the row locally by position instead of refetching; the message is
                    // passed to T.showShort for both outcomes.
                    mData.remove(position);
                    mAdapter.setData(mData);
                }
                T.showShort(codeInfo.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void downData() {
        String url = "https://api.wallet.example/app/cardMessage/cardMessages";
        RequestParams params = new RequestParams(url);
        params.addParameter("userId", HTApp.getInstance().getUserInfo().getUserId());
        // Always requests page 1 with 50 rows, so at most 50 accounts are listed.
        params.addParameter("page", 1);
        params.addParameter("rows", 50);
        if (HTClient.getInstance().getHtModel() != null) {
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                PayAccountListInfo payAccountListInfo = GsonUtils.parse(PayAccountListInfo.class, s);
                int status = payAccountListInfo.getStatus();
                if (status == 0) {
                    PayAccountListInfo.DataBean data = payAccountListInfo.getData();
                    List<PayAccountListInfo.DataBean.ListBean> list = data.getList();
                    if (list.size() >= 0) {
                        // Replaces the list reference, so later position lookups and deletes work
                        // on the new data.
                        mData = list;
                        mAdapter.setData(mData);
                    }
                } else if (status == 1002) {
                    // After a successful shop login, the whole fetch is repeated.
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            downData();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort("网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    private void initData() {
        // type must already be read here, because the adapter is built with it.
        mAdapter = new PayAccountAdapter(getContext(), type);
        mListView.setAdapter(mAdapter);
    }

    private void initView(View view) {
        mListView = (NoScrollListView) view.findViewById(R.id.list_view);
        bt_add = (Button) view.findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add: {
                // Adding happens in another activity; the refetch in onResume then lists the new
                // account.
                Intent intent = new Intent(getContext(), AddAccountActivity.class);
                startActivity(intent);
            }
        }
    }
}
