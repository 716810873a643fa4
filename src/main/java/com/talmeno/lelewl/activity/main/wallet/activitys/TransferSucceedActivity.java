/*
 * Shows the result of a finished transfer: the amount from the MONEY extra is shown at once with a
 * yuan sign, while the recipient named by the USERID extra is looked up asynchronously and their
 * nickname and avatar are filled in when the callback returns. onCreate must run initView before
 * setView, because setView writes into the views that initView looks up.
 */
package com.talmeno.lelewl.activity.main.wallet.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.client.HTModel;

public class TransferSucceedActivity extends AppCompatActivity {

    public static final String USERID = "USERID";
    public static final String MONEY = "MONEY";

    private String userId;
    private String money;

    private TextView tv_money;
    private TextView tv_name;
    private ImageView iv_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_succeed);

        userId = getIntent().getStringExtra(USERID);
        money = getIntent().getStringExtra(MONEY);

        initView();
        setView();

    }

    private void setView() {

        tv_money.setText("¥" + money);

        // The amount is already on screen before this lookup starts; the name and avatar keep
        // their layout defaults until onResult runs, and keep them if it returns null.
        HTClient.getInstance().getHtModel().getUserInfoAllScopeAsync(userId, new HTModel.GetUserInfoCallBack() {
            @Override
            public void onResult(User user) {
                // Nothing to fill when the lookup failed or the screen is already gone.
                if (user == null || isDestroyed()) {
                    return;
                }
                Glide.with(TransferSucceedActivity.this).load(user.getAvatar())
                        .into(iv_head);
                tv_name.setText(user.getNick());
            }
        });
    }

    private void initView() {
        tv_money = findViewById(R.id.tv_money);
        tv_name = findViewById(R.id.tv_name);
        iv_head = findViewById(R.id.iv_head);
    }

    /**
     * Only bt_ok is handled, and it just closes the screen; any other view id falls through and
     * does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_ok:
                finish();
                break;
        }
    }
}
