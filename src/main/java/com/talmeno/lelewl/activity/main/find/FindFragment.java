/*
 * Entry page with five rows, each opening one activity without extras. A single click listener
 * serves all the rows and picks the target by view id, so a new row needs both a listener
 * registration in onCreateView and a case in onClick.
 */
package com.talmeno.lelewl.activity.main.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.find.recentlypeople.PeopleRecentlyActivity;
import com.talmeno.lelewl.activity.chat.notification.NotificationActivity;
import com.talmeno.lelewl.activity.chat.forward.OneKeySendActivity;
import com.talmeno.lelewl.activity.main.qrcode.ScanActivity;
import com.talmeno.lelewl.activity.shopping.ShopWebViewActivity;

/**
 * 发现页签：扫一扫、附近的人、商城、系统通知、一键发送（这几个页面没有别的入口）
 */
public class FindFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // Each row registers the fragment itself as its listener; a row missing from this list
        // never reaches onClick.
        view.findViewById(R.id.re_scan).setOnClickListener(this);
        view.findViewById(R.id.re_people).setOnClickListener(this);
        view.findViewById(R.id.re_shop).setOnClickListener(this);
        view.findViewById(R.id.re_notice).setOnClickListener(this);
        view.findViewById(R.id.re_onekey_send).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.re_scan:
                startActivity(new Intent(getActivity(), ScanActivity.class));
                break;
            case R.id.re_people:
                startActivity(new Intent(getActivity(), PeopleRecentlyActivity.class));
                break;
            case R.id.re_shop:
                startActivity(new Intent(getActivity(), ShopWebViewActivity.class));
                break;
            case R.id.re_notice:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            case R.id.re_onekey_send:
                startActivity(new Intent(getActivity(), OneKeySendActivity.class));
                break;
        }
    }
}
