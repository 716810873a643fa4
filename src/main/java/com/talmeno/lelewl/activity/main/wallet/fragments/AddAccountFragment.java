/*
 * Shows a form for binding a card account, with three text fields, a spinner for the account type
 * and a confirm button. The spinner listener records the selected position in type, and the button
 * runs binding. binding checks the fields, builds a JSON body with the current user id and posts
 * it through xUtils, adding the session cookie when a client model exists. A status of 0 closes
 * the host activity, 1002 triggers a shop login and then repeats binding, and any other status
 * shows the server message.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.wallet.bean.CodeInfo;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.client.HTClient;
import com.talmeno.sdk.utils.GsonUtils;
import com.talmeno.sdk.utils.tasks.BackGroupTasks;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddAccountFragment extends Fragment {

    private RelativeLayout rl_type;
    private Spinner mSpinner;
    private EditText tv_zhr;
    private EditText tv_khh;
    private EditText tv_kh;
    private Button bt_ok;
    /**
     * Spinner position of the chosen account type, sent as cardMessageType. It stays 0 until the
     * spinner reports a selection.
     */
    private int type = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_account,container,false);
        // The views must be found before listeners are attached to them, so initView has to run
        // before setListener.
        initView(view);
        setListener();
        return view;
    }

    private void setListener() {
        rl_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding();
            }
        });

        //为Spinner惦记Item选中事件
        mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            //当选中Item时触发事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                //使用下面这句可取得选到项目的数据
                type = pos;
            }
            //未选中Item时触发事件
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads and trims the three fields on every call, so a retry after login re-reads whatever is
     * on screen at that moment.
     */
    private void binding() {
        String name = tv_zhr.getText().toString().trim();
        String address = tv_khh.getText().toString().trim();
        String no = tv_kh.getText().toString().trim();
        // Because of the trim, whitespace-only input counts as empty. All three values are
        // required before any request is made.
        if (name.isEmpty()||address.isEmpty()||no.isEmpty()){
            T.showShort("请补全信息");
        }else {
            JSONObject object = new JSONObject();
            // A JSONException from put is only printed, and the request is still sent with the
            // keys added so far.
            try {
                object.put("cardMessageName",name);
                object.put("cardMessageType",type);
                object.put("cardMessageAddress",address);
                object.put("cardMessageNo",no);
                object.put("userId", HTApp.getInstance().getUserInfo().getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams("https://api.wallet.example/api/cardMessage/cardMessages");
            params.setAsJsonContent(true);
            params.setBodyContent(object.toString());
            // The Cookie header is added only when the client model exists. Otherwise the request
            // goes out without it.
            if (HTClient.getInstance().getHtModel()!=null){
                params.setHeader("Cookie",HTClient.getInstance().getHtModel().getCookieForXUtils());
            }
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Parses the body into CodeInfo and branches on its status.
                    CodeInfo codeInfo = GsonUtils.parse(CodeInfo.class, result);
                    int status = codeInfo.getStatus();
                    if (status == 0) {
                        // The fragment may have been detached while the request ran, so the
                        // activity is checked for null before it is finished.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else if (status == 1002) {
                        BackGroupTasks.getInstance().loginShop(getContext(), new HTClient.LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                binding();
                            }
                        });
                    } else {
                        T.showShort(codeInfo.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a network failure only a prompt is shown. The form keeps its values, so
                    // confirm can be pressed again.
                    T.showShort("网络异常");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Maps the layout views to fields. Each id must exist in fragment_add_account, or the field
     * stays null.
     */
    private void initView(View view) {
        rl_type = (RelativeLayout) view.findViewById(R.id.rl_type);
        mSpinner = (Spinner) view.findViewById(R.id.spinner);
        tv_zhr = (EditText) view.findViewById(R.id.et_zhr);
        tv_khh = (EditText) view.findViewById(R.id.et_khh);
        tv_kh = (EditText) view.findViewById(R.id.et_kh);
        bt_ok = (Button) view.findViewById(R.id.bt_ok);
    }

}
