/*
 * Shows the user's balance from the payment service and lets the user pick a recharge method from
 * a pop-up panel. downData fetches the balance when the view is created and again on every resume,
 * and writes the bean value into et_money. If the status is 1002, it logs in to the shop service
 * and retries. The pay button toggles the panel ll_pay together with the backdrop view_back,
 * tracked by isShow. Picking an option, the off row or the backdrop hides both and resets isShow
 * to true, so the next press opens the panel.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.RechargeActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.BalanceBean;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.business.HTHttpUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

public class IntegralFragment extends Fragment implements View.OnClickListener {
    private TextView et_money;
    private View view_back;
    private Button bt_pay;
    private LinearLayout ll_pay;
    private TextView tv_remaining;
    private TextView tv_alipay;
    private TextView tv_off;
    /**
     * True while the panel is hidden, meaning the next bt_pay press should show it.
     */
    private boolean isShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_integral, container, false);
        initView(view);
        setListener();
        // onResume also calls downData and follows onCreateView when the fragment first appears,
        // so the first display sends two requests.
        downData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume picks up balance changes made while another screen, such as
        // RechargeActivity, was on top.
        downData();
    }

    private void downData() {
        HTHttpUtils utils = new HTHttpUtils(getContext());
        // Needs HTApp to already hold user info; its user id goes into the query string.
        String url = String.format("https://api.wallet.example/app/payment/myBalance?userId=%s", HTApp.getInstance().getUserInfo().getUserId());
        utils.get(url, new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                BalanceBean parse = GsonUtils.parse(BalanceBean.class, response.toString());
                int status = parse.getStatus();
                // Status 0 means success. With 1002, a shop login runs and, once it succeeds, the
                // whole downData call is retried. Any other status leaves the displayed value
                // unchanged.
                if (status == 0){
                    double bean = parse.getData().getBean();
                    // Concatenating with an empty string turns the double into text, e.g. 12.5
                    // becomes "12.5" and 3 becomes "3.0".
                    et_money.setText(bean + "");
                }else if(status == 1002){
                    BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                        @Override
                        public void onSuccess() {
                            downData();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error) {
                T.showShort("网络错误");
            }
        });
    }

    private void setListener() {
        bt_pay.setOnClickListener(this);
        tv_remaining.setOnClickListener(this);
        tv_alipay.setOnClickListener(this);
        tv_off.setOnClickListener(this);
        view_back.setOnClickListener(this);
    }

    private void initView(View view) {
        et_money = (TextView) view.findViewById(R.id.et_money);
        view_back = view.findViewById(R.id.view_back);
        bt_pay = (Button) view.findViewById(R.id.bt_pay);
        ll_pay = (LinearLayout) view.findViewById(R.id.ll_pay);
        tv_remaining = (TextView) view.findViewById(R.id.tv_remaining);
        tv_alipay = (TextView) view.findViewById(R.id.tv_alipay);
        tv_off = (TextView) view.findViewById(R.id.tv_off);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                // isShow is flipped after the branch, so it always names what the next press will
                // do.
                if (isShow) {
                    ll_pay.setVisibility(View.VISIBLE);
                    view_back.setVisibility(View.VISIBLE);
                } else {
                    ll_pay.setVisibility(View.GONE);
                    view_back.setVisibility(View.GONE);
                }
                isShow = !isShow;
                break;
            case R.id.tv_remaining: {
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                // RECHARGE_TYPE is 2 here and 1 for tv_alipay, which tells the two options apart;
                // both send COMMODITY_TYPE 2.
                intent.putExtra("RECHARGE_TYPE", 2);
                intent.putExtra("COMMODITY_TYPE",2);
                startActivity(intent);
                // Closes the panel and resets isShow, so the screen is back in its hidden state
                // when the user returns.
                ll_pay.setVisibility(View.GONE);
                view_back.setVisibility(View.GONE);
                isShow = true;
                break;
            }
            case R.id.tv_alipay: {
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("RECHARGE_TYPE", 1);
                intent.putExtra("COMMODITY_TYPE",2);
                startActivity(intent);
                ll_pay.setVisibility(View.GONE);
                view_back.setVisibility(View.GONE);
                isShow = true;
                break;
            }
            // tv_off and the backdrop only close the panel and reset the toggle.
            case R.id.tv_off: {
                ll_pay.setVisibility(View.GONE);
                view_back.setVisibility(View.GONE);
                isShow = true;
                break;
            }
            case R.id.view_back: {
                ll_pay.setVisibility(View.GONE);
                view_back.setVisibility(View.GONE);
                isShow = true;
                break;
            }
            default: {

            }
        }
    }
}
