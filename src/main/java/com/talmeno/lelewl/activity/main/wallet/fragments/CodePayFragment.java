/*
 * Displays a QR code for the current user and lets the user attach an amount to it. On creation
 * the presenter is asked to build a transform code for the user id, and showQrCode puts the
 * resulting bitmap on screen. When the amount field changes, a watcher first trims the input to a
 * money format, then regenerates the code synchronously from a JSON string holding the action,
 * user id and amount. The presenter must be supplied through setPresenter before onCreateView,
 * because getData and onDestroy use it directly.
 */
package com.talmeno.lelewl.activity.main.wallet.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.qrcode.QrCodePrester;
import com.talmeno.lelewl.activity.main.qrcode.QrCodeView;
import com.talmeno.lelewl.utils.T;

public class CodePayFragment extends Fragment implements QrCodeView, View.OnClickListener{

    private QrCodePrester prester;
    private ImageView imageView;
    private Button tv_set_money;
    /**
     * Whether the amount row is currently shown; flipped on each click of the amount button.
     */
    private boolean isshow = false;
    private EditText et_money;
    private LinearLayout ll_money;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code_pay,container,false);
        initView(view);
        getData();
        setListener();
        return view;
    }

    private void setListener() {
        tv_set_money.setOnClickListener(this);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //删除.后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point. For 12.345 the point is at index
                    // 2, and 6-1-2 = 3 is greater than 2, so the text is cut before index 5,
                    // giving 12.34, and the cursor moves to the end.
                    if (s.length()-1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // Calling setText here runs the watcher again on the corrected text. Each
                        // rule must therefore produce text that it will not change again.
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }

                //只输入点时在前面补0
                if (s.toString().trim().equals(".")) {
                    // A lone point becomes 0. with the cursor placed after the point, at position
                    // 2.
                    s = "0" + s;
                    et_money.setText(s);
                    et_money.setSelection(2);
                }
                //如果第一个数字为0，第二个不为点，就不允许输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading 0 may only be followed by a point. Typing 05 cuts the text back to
                    // 0 and puts the cursor after it.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_money.setText(s.subSequence(0, 1));
                        et_money.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again instead of using s, so it sees any correction made in
                // onTextChanged. An empty field puts an empty money value into the code.
                String money = et_money.getText().toString().trim();
                JSONObject object = new JSONObject();
                object.put("action","transform");
                object.put("userId", HTApp.getInstance().getUserInfo().getUserId());
                object.put("money",money);
                try {
                    // The code is generated on the UI thread after every edit. A WriterException
                    // leaves the previous image in place.
                    Bitmap bitmap = prester.generateQRCode(object.toJSONString());
                    imageView.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getData() {
        String userId = HTApp.getInstance().getUserInfo().getUserId();
        prester.CreateQrCode("transform",userId);
    }

    private void initView(View view) {
        ll_money = (LinearLayout) view.findViewById(R.id.ll_money);
        imageView = (ImageView) view.findViewById(R.id.code_image);
        tv_set_money = (Button) view.findViewById(R.id.tv_set_money);
        et_money = (EditText) view.findViewById(R.id.et_money);
    }

    @Override
    public void showQrCode(Bitmap qrCode) {
        imageView.setImageBitmap(qrCode);
    }

    @Override
    public void showError(String error) {
        T.showShort(error);
    }

    @Override
    public void setPresenter(QrCodePrester presenter) {
        prester = presenter;
    }

    @Override
    public Context getBaseContext() {
        return getContext();
    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter before the fragment itself is torn down.
        prester.onDestory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_set_money:
                // Hiding the row also resets the amount to 0.00. Through the watcher, this
                // regenerates the code with that amount. INVISIBLE keeps the row's space in the
                // layout.
                if (isshow){
                    ll_money.setVisibility(View.INVISIBLE);
                    tv_set_money.setText("设置金额");
                    et_money.setText("0.00");
                }else {
                    ll_money.setVisibility(View.VISIBLE);
                    tv_set_money.setText("清除金额");
                }
                isshow=!isshow;
                break;
        }
    }
}
