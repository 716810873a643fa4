/*
 * Main screen for the product. It fetches per-user totals and the list of deposit products from
 * two GET endpoints keyed by the logged-in user's id, then fills three text views and a list
 * adapter with the results. Tapping a row opens the details screen, passing that row's name, id,
 * rate and term as string extras. Totals reload each time the screen returns to the foreground,
 * while the product list loads only once, in onCreate. Other clicks are routed by view id to the
 * help, finished and in-progress screens.
 */
package com.talmeno.lelewl.activity.main.fulebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.fulebao.adapter.FulebaoAdapter;
import com.talmeno.lelewl.activity.main.fulebao.bean.DepositInfo;
import com.talmeno.lelewl.activity.main.fulebao.bean.StatisticsInfo;
import com.talmeno.lelewl.activity.main.wallet.activitys.EarningsActivity;
import com.talmeno.sdk.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FulebaoActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private ImageView ivBack;
    private FulebaoAdapter mAdapter;
    /**
     * Kept in step with the adapter so a click at position n reads the same row the list shows.
     * Each successful list response replaces it wholesale.
     */
    private List<DepositInfo.DataBean> mData = new ArrayList<>();
    private LinearLayout ll_help;
    private TextView tv_leijishouyi;
    private TextView tv_fulibenjin;
    private TextView tv_fulibutie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulebao);
        setTitle("福乐宝");
        setTitleCenter();
        initView();
        initData();
        setListener();
        // Both requests are asynchronous and views change only in their success callbacks, so the
        // text views and list stay empty until responses arrive.
        downData();
        downListInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already loaded the totals, so the first onResume only sets the flag. Later
        // resumes, such as returning from a purchase, reload them.
        if (fristCreate){
            downData();
        }
        fristCreate = true;
    }

    private void downListInfo() {
        RequestParams params = new RequestParams("https://api.service.example/finacing/regular/deposit");
        params.addParameter("userid", HTApp.getInstance().getUserInfo().getUserId());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The parsed data list becomes both the click lookup list and the adapter
                // contents. Errors and cancellations leave the current data unchanged.
                DepositInfo info = GsonUtils.parse(DepositInfo.class, result);
                mData = info.getData();
                mAdapter.setData(mData);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Stays false until the first onResume, which uses it to skip a duplicate totals load.
     */
    private Boolean fristCreate = false;

    private void downData() {
        RequestParams params = new RequestParams("https://api.service.example/finacing/regular/statistics");
        params.addParameter("userid", HTApp.getInstance().getUserInfo().getUserId());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                StatisticsInfo info = GsonUtils.parse(StatisticsInfo.class, result);
                StatisticsInfo.DataBean data = info.getData();
                double buyamount = data.getBuyamount();
                double anticipatedincome = data.getAnticipatedincome();
                double gaingains = data.getGaingains();

                // Values appear as Java's default double text, for example 1500.0 rather than
                // 1500.00.
                tv_leijishouyi.setText("" + gaingains);
                tv_fulibenjin.setText("" + buyamount);
                tv_fulibutie.setText("" + anticipatedincome);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData() {
        mAdapter = new FulebaoAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {

        ivBack.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepositInfo.DataBean dataBean = mData.get(position);
                String depositname = dataBean.getDepositname();
                int depositid = dataBean.getDepositid();
                double interestrate = dataBean.getInterestrate();
                int regulartime = dataBean.getRegulartime();

                Intent intent = new Intent(FulebaoActivity.this, FulebaoDetailsActivity.class);
                intent.putExtra("depositname", depositname);
                // Numbers travel as strings, and the details screen parses interestrate and
                // regulartime back with Double.parseDouble and Integer.parseInt. A rate of 0.05 is
                // sent as "0.05" and a term of 30 as "30".
                intent.putExtra("depositid", "" + depositid);
                intent.putExtra("interestrate", "" + interestrate);
                intent.putExtra("regulartime", "" + regulartime);
                startActivity(intent);
            }
        });
    }

    private void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_back);
        mListView = (ListView) findViewById(R.id.list_View);

        tv_leijishouyi = (TextView) findViewById(R.id.tv_leijishouyi);
        tv_fulibenjin = (TextView) findViewById(R.id.tv_fulibenjin);
        tv_fulibutie = (TextView) findViewById(R.id.tv_fulibutie);

        ll_help = (LinearLayout) findViewById(R.id.ll_help);
        ll_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ll_help:
                startActivity(new Intent(FulebaoActivity.this, EarningsActivity.class));
                break;
            case R.id.bt_yiwancheng:
                startActivity(new Intent(FulebaoActivity.this, EarningsOverActivity.class));
                break;
            case R.id.bt_butiezhong:
                startActivity(new Intent(FulebaoActivity.this, EarningActivity.class));
                break;
        }
    }
}
