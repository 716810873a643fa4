/*
 * Wallet home screen: shows the balance and points, shows a grid of third-party service links, and
 * opens wallet activities when its rows are tapped. onCreateView finds the views, attaches the
 * adapter and listeners, then starts two separate loads. downData fetches the balance through
 * HTHttpUtils. downThirdService posts for the service list through xUtils and stores it in
 * serviceData, which both the adapter and the grid click handler read. onResume calls downData
 * again, so the balance is requested both at creation and on every resume.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.CodePayActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.IntegralActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.PayAccountActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.RemainingActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.TransferAccountsActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.WebActivity;
import com.talmeno.lelewl.activity.main.wallet.adapter.WallerAdapter;
import com.talmeno.lelewl.activity.main.wallet.bean.BalanceBean;
import com.talmeno.lelewl.activity.main.wallet.bean.ThirdServiceInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 钱包的fragment
 */

public class WalletFragment extends Fragment implements View.OnClickListener {


    /**
     * View fields are filled by initView; setListener and the response callbacks use them, so
     * initView must run first.
     */
    private LinearLayout ll_shou_fu_kuan;
    private LinearLayout ll_integral;
    private LinearLayout ll_recharge;
    private LinearLayout ll_account;
    private TextView tv_integral;
    private TextView tv_recharge;
    private GridView gridview;
    private WallerAdapter mAdapter;
    /**
     * Entries shown in the grid; the click handler indexes it by position, so it has to be the
     * same list given to the adapter.
     */
    private List<ThirdServiceInfo.ResponseDataBean.DataListBean> serviceData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_wallet, container, false);
        initView(inflate);
        initData();
        setListener(inflate);
        // The balance and service loads run independently; neither waits for the other, and either
        // may finish first.
        downData();

        downThirdService();

        return inflate;
    }

    private void downThirdService() {
        RequestParams params = new RequestParams("https://node.wallet-app.example/api/system/thirdservice");
        // The user id and token id come from the app's user info; the HTClient cookie is added
        // only when a model exists.
        params.addParameter("userid", HTApp.getInstance().getUserInfo().getUserId());
        params.addParameter("tokenid", HTApp.getInstance().getUserInfo().getTokenid());
        if (HTClient.getInstance().getHtModel() != null) {
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ThirdServiceInfo thirdServiceInfo = new Gson().fromJson(result, ThirdServiceInfo.class);
                // serviceData is replaced before the adapter is updated, so grid positions keep
                // matching the list the click handler reads.
                serviceData = thirdServiceInfo.getResponseData().getDataList();
                mAdapter.setData(serviceData);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a toast appears; the grid keeps its previous contents, which are
                // empty on the first load.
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
        // Must run after initView, because gridview is assigned there.
        mAdapter = new WallerAdapter(getContext());
        gridview.setAdapter(mAdapter);
    }

    private void setListener(View view) {
        // This row is not kept as a field, so it is looked up from the root view; the other rows
        // come from fields set in initView.
        view.findViewById(R.id.ll_zhuan_zhang).setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        ll_integral.setOnClickListener(this);
        ll_account.setOnClickListener(this);
        ll_shou_fu_kuan.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into serviceData, and that entry's href is passed to
                // WebActivity as the "URL" extra.
                String href = serviceData.get(position).getHref();
                startActivity(new Intent(getContext(), WebActivity.class).putExtra("URL", href));
            }
        });
    }

    private void initView(View view) {
        gridview = (GridView) view.findViewById(R.id.gridview);
        ll_shou_fu_kuan = ((LinearLayout) view.findViewById(R.id.ll_shou_fu_kuan));
        tv_integral = ((TextView) view.findViewById(R.id.tv_integral));
        tv_recharge = ((TextView) view.findViewById(R.id.tv_recharge));
        ll_integral = ((LinearLayout) view.findViewById(R.id.ll_integral));
        ll_recharge = ((LinearLayout) view.findViewById(R.id.ll_recharge));
        ll_account = (LinearLayout) view.findViewById(R.id.ll_account);
    }

    private void downData() {
        // The user id is formatted into the query string; HTHttpUtils returns a fastjson
        // JSONObject, which is turned back into a string so GsonUtils can parse it.
        new HTHttpUtils(getContext())
                .get(String.format("https://api.wallet-app.example/app/payment/myBalance?userId=%s",
                        HTApp.getInstance().getUserInfo().getUserId()), new HTHttpUtils.HttpCallBack() {
                    @Override
                    public void onResponse(JSONObject result) {
                        BalanceBean balanceBean = GsonUtils.parse(BalanceBean.class, result.toString());
                        int status = balanceBean.getStatus();
                        switch (status) {
                            case 0:
                                // The bean count is shown with plain double formatting (12.0 shows
                                // "12.0"), while the money uses "#0.00", so 5.5 shows "¥5.50".
                                double bean = balanceBean.getData().getBean();
                                double totalMoney = balanceBean.getData().getTotalMoney();
                                DecimalFormat df = new DecimalFormat("#0.00");
                                tv_integral.setText(bean + "智慧豆");
                                tv_recharge.setText("¥" + df.format(totalMoney));
                                break;
                            // Status 1002 starts loginShop and, on success, calls downData again;
                            // each further 1002 repeats this, and any other status changes
                            // nothing.
                            case 1002:
                                BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        downData();
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // On failure the balance labels keep their previous text.
                        T.showShort("网络错误");
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Each row id opens its own activity; clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.ll_zhuan_zhang:
                startActivity(new Intent(getContext(), TransferAccountsActivity.class));
                break;
            case R.id.ll_shou_fu_kuan:
                startActivity(new Intent(getContext(), CodePayActivity.class));
                break;
            case R.id.ll_integral:
                startActivity(new Intent(getContext(), IntegralActivity.class));
                break;
            case R.id.ll_recharge:
                startActivity(new Intent(getContext(), RemainingActivity.class));
                break;
            case R.id.ll_account:
                startActivity(new Intent(getContext(), PayAccountActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is fetched again on every resume, so the figures reload whenever the user
        // comes back from an activity opened here.
        downData();
    }
}
