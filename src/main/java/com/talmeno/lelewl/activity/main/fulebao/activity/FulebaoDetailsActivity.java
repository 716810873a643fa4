/*
 * Lets the user buy the one deposit product passed in by the list screen. It shows the rate and
 * term and recomputes an expected subsidy as the amount is typed. On confirm it opens a popup that
 * collects a payment password. The confirm handler validates the amount and stores it in mMoney;
 * when the password grid is filled, that stored amount and the password go to pay, which posts the
 * order. The popup dims the window while shown, and its dismiss listener restores full opacity and
 * clears the entered digits.
 */
package com.talmeno.lelewl.activity.main.fulebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.sdk.utils.GsonUtils;

import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 福乐宝详情页
 */

public class FulebaoDetailsActivity extends BaseActivity implements View.OnClickListener {


    private EditText et_money;
    private TextView tv_butielv;
    private TextView tv_suodingqi;
    private TextView tv_yuqibutie;
    /**
     * Read once from the intent in onCreate. interestrate and regulartime must hold numeric text
     * because initView and the amount watcher parse them.
     */
    private String depositid;
    private String interestrate;
    private String regulartime;

    private View mViewPopup;
    private PopupWindow mPopupWindow;
    private ImageView iv_off;
    private TextView popup_tv_money;
    private GridPasswordView popup_psw_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulebao_details);
        setTitleCenter();
        Intent intent = getIntent();
        String depositname = intent.getStringExtra("depositname");
        depositid = intent.getStringExtra("depositid");
        interestrate = intent.getStringExtra("interestrate");
        regulartime = intent.getStringExtra("regulartime");
        setTitle(depositname);
        // Must run after the extras are read, since it parses them. It also creates the popup
        // views that setListener then registers listeners on, so the order matters.
        initView();

        setListener();
    }

    private void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        popup_psw_view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // Uses the mMoney saved by the confirm click, which always runs before the popup
                // appears. The dismiss that follows clears the grid through the dismiss listener.
                pay(mMoney,psw);
                mPopupWindow.dismiss();
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
             }

            @Override
            public void afterTextChanged(Editable s) {
                String money = et_money.getText().toString();

                if (!money.isEmpty()){
                    // Simple interest prorated by day. For an amount of 1000, a rate of 0.05 and a
                    // term of 30, 1000 × 0.05 / 365 × 30 ≈ 4.1096, shown as 4.11. An empty field
                    // leaves the previous text in place.
                    double num = Integer.parseInt(money) * Double.parseDouble(interestrate) / 365  * Integer.parseInt(regulartime);
                    DecimalFormat df = new DecimalFormat("######0.00");
                    tv_yuqibutie.setText("预期福利补贴"+df.format(num)+"元");
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                popup_psw_view.clearPassword();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void pay(String mMoney, String etPayment) {

        // The server receives the password as an uppercase hex MD5 digest, not the raw digits.
        etPayment = MD5Util.string2MD5(etPayment).toUpperCase();

        RequestParams params = new RequestParams("https://api.service.example/finacing/regular/regular");
        params.addParameter("userid", HTApp.getInstance().getUserInfo().getUserId());
        params.addParameter("depositid", depositid);
        params.addParameter("money", mMoney);
        params.addParameter("password", etPayment);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CodeInfo info = GsonUtils.parse(CodeInfo.class, result);
                // Status 0 closes the screen, and the server message is toasted in either case.
                if (info.getStatus() == 0){
                    FulebaoDetailsActivity.this.finish();
                }
                Toast.makeText(FulebaoDetailsActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FulebaoDetailsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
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
     * The amount captured when the confirm button passes validation, read later by the password
     * callback.
     */
    private String mMoney;
    private void initView() {
        tv_yuqibutie = (TextView) findViewById(R.id.tv_yuqibutie);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_butielv = (TextView) findViewById(R.id.tv_butielv);
        tv_suodingqi = (TextView) findViewById(R.id.tv_suodingqi);
        // The stored rate is a fraction and is shown as a percentage with up to two decimals: 0.05
        // becomes "5%" and 0.055 becomes "5.5%".
        tv_butielv.setText(new DecimalFormat("0.##").format(Double.parseDouble(interestrate) * 100)+"%");
        tv_suodingqi.setText(regulartime+"天");

        mViewPopup = LayoutInflater.from(this).inflate(R.layout.item_popup_pay, null);
        mPopupWindow = new PopupWindow(mViewPopup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        iv_off = (ImageView) mViewPopup.findViewById(R.id.iv_off);
        iv_off.setOnClickListener(this);
        popup_tv_money = (TextView) mViewPopup.findViewById(R.id.tv_money);
        popup_psw_view = (GridPasswordView) mViewPopup.findViewById(R.id.pswView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.bt_ok:
                mMoney = et_money.getText().toString();
                if (mMoney.isEmpty()){
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The amount is parsed as a whole number, and purchases under 1000 are refused
                // before the popup opens.
                if ( Integer.parseInt(mMoney) < 1000 ) {
                    Toast.makeText(this, "起投金额1000元起", Toast.LENGTH_SHORT).show();
                    return;
                }
                popup_tv_money.setText("¥"+mMoney);
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                // Dims the activity behind the popup. The dismiss listener resets the alpha to
                // 1.0.
                backgroundAlpha(0.7f);
                break;
            case R.id.iv_off:
                mPopupWindow.dismiss();
                break;

        }
    }
}
