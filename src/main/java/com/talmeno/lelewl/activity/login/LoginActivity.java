/*
 * Sign-in screen that requires both fields to be non-empty, hashes the password with MD5Util and
 * uppercases the result, then sends the account and hash as a LoginApi call through TaskExecuter.
 * On success it builds a LocalUserInfo from the response, stores it in HTApp, initialises the
 * client managers and replaces itself with MainActivity. Codes -1 to -3 map to specific messages
 * and anything else to a server-busy message. The register and forgot-password links only start
 * other screens.
 */
package com.talmeno.lelewl.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talmeno.api.base.HttpAbstractTask;
import com.talmeno.api.network.auth.LoginApi;
import com.talmeno.api.response.auth.LoginResponse;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.MainActivity;
import com.talmeno.lelewl.activity.main.password.PasswordResetActivity;
import com.talmeno.lelewl.activity.register.RegisterActivity;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.TaskExecuter;

/**
 * 登录：账号（手机号或 ID）与密码，密码以大写 MD5 提交
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_username;
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Only the account is trimmed; spaces in the password are kept as typed.
                login(et_username.getText().toString().trim(), et_password.getText().toString());
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, PasswordResetActivity.class).putExtra("isReset", false));
                break;
        }
    }

    private void login(final String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            T.showShort(R.string.account_or_password_empty);
            return;
        }
        // The uppercase hash, not the typed password, is both sent and kept in LocalUserInfo.
        final String md5Pwd = MD5Util.getMD5String(password).toUpperCase();
        TaskExecuter.execute(new LoginApi(account, md5Pwd), new HttpAbstractTask.OnResponseCallback() {
            @Override
            public void onResponse(int tag, Object obj) {
                LoginResponse response = (LoginResponse) obj;
                switch (response.getResponseCode()) {
                    case HTAction.HTTP_CODE_SUCCESS:
                        LoginResponse.ResponseDataBean body = response.getResponseData();
                        // Concatenating with "" turns the user id into a String, whatever its type
                        // in the response.
                        LocalUserInfo userInfo = new LocalUserInfo("" + body.getUserId());
                        userInfo.setPassword(md5Pwd);
                        userInfo.setAvatar(body.getFaceName());
                        userInfo.setNick(body.getNickName());
                        userInfo.setIsStu(body.getIsStu());
                        userInfo.setTokenid(body.getTokenId());
                        userInfo.setVersion(body.getVersion());
                        // An account equal to the user id means an ID was typed; any other account
                        // is kept as the phone. Example: user id 42 with account "42" leaves the
                        // phone unset, while any other account string is stored as the phone.
                        if (!account.equals(userInfo.getUserId())) {
                            userInfo.setPhone(account);
                        }
                        HTApp.getInstance().setUserInfo(userInfo);
                        // Managers are initialised only after HTApp holds the new user and before
                        // MainActivity starts.
                        HTClient.getInstance().initManagers();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                        break;
                    // -1 and -2 both mean a wrong password.
                    case -1:
                    case -2:
                        T.showShort(R.string.Incorrect_password);
                        break;
                    case -3:
                        T.showShort(R.string.Account_has_been_disabled);
                        break;
                    default:
                        T.showShort(R.string.Server_busy);
                        break;
                }
            }
        });
    }
}
