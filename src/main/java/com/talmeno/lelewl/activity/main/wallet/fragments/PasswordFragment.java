/*
 * Collects a payment password on a grid input and acts on it once input finishes, based on the
 * TYPE argument. For TYPE 1 or 3 it forwards the raw password to ConfirmPasswordActivity and
 * closes the host. For TYPE 2 it first logs in to the shop service, then posts the uppercase MD5
 * hex of the password with the user id as JSON. On status 0 it opens ConfirmPasswordActivity
 * without the password. Any other TYPE, including the default 0, does nothing when input finishes.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jungly.gridpasswordview.GridPasswordView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.activitys.ConfirmPasswordActivity;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.utils.MD5Util;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置密碼
 */

public class PasswordFragment extends Fragment {

    private GridPasswordView pswView;
    /**
     * Read once from the arguments in onCreateView; it picks the branch goActivity takes.
     */
    private int type;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        Bundle bundle = getArguments();
        // The arguments Bundle must be set by the host; if the TYPE key is absent, type becomes 0.
        type = bundle.getInt("TYPE", 0);
        pswView = (GridPasswordView) view.findViewById(R.id.pswView);
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // Only input completion triggers navigation; onTextChanged ignores partial input.
                goActivity(psw);
            }
        });
        return view;
    }

    private void goActivity(final String psw) {
        if (type == 1 || type == 3) {
            Intent intent = new Intent(getContext(), ConfirmPasswordActivity.class);
            intent.putExtra("TYPE", type);
            intent.putExtra("PSW", psw);
            startActivity(intent);
            // Finishing the host means Back from the confirm screen skips this entry step.
            getActivity().finish();
        } else if (type == 2) {
            BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                @Override
                public void onSuccess() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The server receives the MD5 digest in uppercase hex rather than the
                        // digits themselves.
                        jsonObject.put("payPassword", MD5Util.string2MD5(psw).toUpperCase());
                        jsonObject.put("userId", HTApp.getInstance().getUserInfo().getUserId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams params = new RequestParams("https://api.wallet.example/app/payment/password");
                    params.setAsJsonContent(true);
                    params.setBodyContent(jsonObject.toString());
                    // The session cookie is attached only when an HT model exists; otherwise the
                    // post goes out without it.
                    if (HTClient.getInstance().getHtModel() != null) {
                        params.setHeader("Cookie", HTClient.getInstance().getHtModel().getCookieForXUtils());
                    }
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                            if (codeInfo.getStatus() == 0) {
                                // The response can arrive after the fragment has left its
                                // activity; returning early avoids starting an intent and calling
                                // finish on a null activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                Intent intent = new Intent(getContext(), ConfirmPasswordActivity.class);
                                // Only TYPE is passed on this path; the password was already sent
                                // to the server above.
                                intent.putExtra("TYPE", type);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // On a non-zero status the server's message is passed to
                                // T.showShort and the user stays on this screen.
                                T.showShort(codeInfo.getMsg());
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
            });
        }
    }
}
