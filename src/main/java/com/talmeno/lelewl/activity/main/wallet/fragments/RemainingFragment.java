/*
 * Shows the user's balance and a line chart of recent income, with buttons that open recharge,
 * withdrawal and earnings screens. downData starts two independent requests, one for the balance
 * and one for the first page of income records; each updates its own view. When either returns
 * status 1002, the shop login runs and downData is called again, which re-sends both requests.
 * initView must configure the chart before downData can fill it.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.EarningsActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.RechargeActivity;
import com.talmeno.lelewl.activity.main.wallet.activitys.WithdrawalActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.BalanceBean;
import com.talmeno.lelewl.activity.main.wallet.bean.IncomeRecordInfo;
import com.talmeno.lelewl.utils.ChartUtils;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RemainingFragment extends Fragment implements View.OnClickListener {

    private LineChart mChart;
    private LinearLayout ll_wen_hao;
    private TextView tv_money;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_remaining, container, false);
        initView(inflate);
        setlistener(inflate);
        downData();
        return inflate;
    }

    /**
     * Formats a date as month-day for the chart's x-axis labels, using the default locale and time
     * zone.
     */
    public String converToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(date);
    }

    /**
     * Parses the full "yyyy-MM-dd HH:mm:ss" timestamp; throws if the text does not fit that
     * pattern.
     */
    public Date converToDate(String strDate) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(strDate);
    }

    /**
     * Turns a full timestamp into a month-day label; an unparseable or null value gives "" so each
     * income point still gets a label at the same index.
     */
    public String dateStringToString(String strDate) {
        try {
            return converToString(converToDate(strDate));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void downData() {
        final HTHttpUtils httpUtils = new HTHttpUtils(getContext());
        // Balance request. The user id is placed in the query string as is.
        String s = String.format("https://api.wallet.example/api/payment/myBalance?userId=%s", HTApp.getInstance().getUserInfo().getUserId());
        httpUtils.get(s, new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                BalanceBean balanceBean = GsonUtils.parse(BalanceBean.class, jsonObject.toString());
                int status = balanceBean.getStatus();
                if (status == 0) {
                    double totalMoney = balanceBean.getData().getTotalMoney();
                    // The balance is shown with Java's double formatting, so 12.5 shows "12.5" and
                    // 100 shows "100.0".
                    tv_money.setText(totalMoney + "");
                } else if (status == 1002) {
                    // After login, downData runs again and repeats both requests, not only this
                    // one.
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            downData();
                        }
                    });
                }

            }

            @Override
            public void onFailure(String e) {
                T.showShort("网络错误");
            }
        });

        // Income request for page 0 with 20 rows, using the session cookie when a client model
        // exists.
        RequestParams params = new RequestParams("https://api.wallet.example/api/records/income");
        params.addParameter("page", 0);
        params.addParameter("rows", 20);
        params.addParameter("userId", HTApp.getInstance().getUserInfo().getUserId());
        if (HTClient.getInstance().getHtModel() != null) {
            params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                IncomeRecordInfo incomeRecordInfo = GsonUtils.parse(IncomeRecordInfo.class, result);
                int status = incomeRecordInfo.getStatus();
                if (status == 0) {
                    List<IncomeRecordInfo.DataBean.ListBean> list = incomeRecordInfo.getData().getList();
                    // An empty list returns early, so the chart keeps whatever initChart left in
                    // it.
                    if(list.size() == 0){
                        return;
                    }
                    List<String> date = new ArrayList();
                    List<Float> value = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        String d = list.get(i).getIncometimeFmt();
                        float ss = (float) list.get(i).getMyshouyi();
                        date.add(dateStringToString(d));
                        value.add(ss);
                    }
                    // The x value of each point is its list index, so points are evenly spaced in
                    // the server's order and entry i matches label i in date.
                    List<Entry> entries = new ArrayList<>();
                    for (int i = 0; i < value.size(); i++) {
                        entries.add(new Entry(i, value.get(i)));
                    }
                    ChartUtils.notifyDataSetChanged(mChart, entries, date);
                } else if (status == 1002) {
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

    private void initView(View inflate) {
        ll_wen_hao = inflate.findViewById(R.id.ll_wen_hao);
        tv_money = inflate.findViewById(R.id.tv_money);
        mChart = inflate.findViewById(R.id.line_chart);
        ChartUtils.initChart(mChart);
    }

    private void setlistener(View inflate) {
        inflate.findViewById(R.id.bt_pay).setOnClickListener(this);
        inflate.findViewById(R.id.bt_tx).setOnClickListener(this);
        ll_wen_hao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                // Uses the same extra keys that RechargeFragment reads from its arguments, with
                // values that select the Alipay path and commodity type 1, which allows decimal
                // amounts there.
                Intent bt_pay = new Intent(getContext(), RechargeActivity.class);
                bt_pay.putExtra("RECHARGE_TYPE", 1);
                bt_pay.putExtra("COMMODITY_TYPE", 1);
                startActivity(bt_pay);
                break;
            case R.id.bt_tx:
                Intent bt_tx = new Intent(getContext(), WithdrawalActivity.class);
                startActivity(bt_tx);
                break;
            case R.id.ll_wen_hao:
                Intent wen_hao = new Intent(getContext(), EarningsActivity.class);
                startActivity(wen_hao);
                break;
        }
    }
}
