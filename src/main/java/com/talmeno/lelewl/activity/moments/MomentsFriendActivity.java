/*
 * Lists the moments of the user named by the userId extra. Each onResume posts the signed-in
 * user's id and token with that friend id. On a success code it rebuilds two parallel lists: the
 * raw JSON entries and the adapter's text rows. A tap uses its position in the JSON list and sends
 * that entry as a string, with its CreateTime, to the detail screen.
 */
package com.talmeno.lelewl.activity.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmeno.api.constant.ApiUrl;
import com.talmeno.lelewl.HTAction;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;
import com.talmeno.lelewl.activity.moments.details.MomentsDetailActivity;
import com.talmeno.lelewl.utils.T;
import com.talmeno.sdk.utils.Param;
import com.talmeno.sdk.utils.business.HTHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 某人（好友或自己，userId）的动态列表，点一条打开动态详情；回到本界面时重新加载
 */
public class MomentsFriendActivity extends BaseActivity {

    /**
     * Parallel to the adapter rows: index i here is row i there. Both are cleared and refilled
     * together.
     */
    private final List<JSONObject> moments = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_friend);
        setTitle(getString(R.string.moments));
        // Rows are plain strings built in onResponse as time, newline, content.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_moments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on both lists having the same length.
                JSONObject moment = moments.get(position);
                startActivity(new Intent(MomentsFriendActivity.this, MomentsDetailActivity.class)
                        .putExtra("data", moment.toJSONString()).putExtra("time", moment.getString("CreateTime")));
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the list after returning from the detail screen.
        super.onResume();
        List<Param> params = new ArrayList<>();
        params.add(new Param("userid", HTApp.getInstance().getUserInfo().getUserId()));
        params.add(new Param("tokenid", HTApp.getInstance().getUserInfo().getTokenid()));
        // May be the signed-in user's own id.
        params.add(new Param("friendid", getIntent().getStringExtra("userId")));
        new HTHttpUtils(this).post(params, ApiUrl.URL_SOCIAL_FRIEND, new HTHttpUtils.HttpCallBack() {
            @Override
            public void onResponse(JSONObject object) {
                // Any code other than success shows the generic toast and keeps the previous list.
                if (object.getIntValue("ResponseCode") != HTAction.HTTP_CODE_SUCCESS) {
                    T.showShort(R.string.service_not_response);
                    return;
                }
                JSONArray list = object.getJSONObject("ResponseData").getJSONArray("DataList");
                // Clearing before refilling stops repeated resumes from duplicating rows.
                moments.clear();
                adapter.clear();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject moment = list.getJSONObject(i);
                    moments.add(moment);
                    // CreateTime "t" and Content "c" give the row "t\nc". Each add updates the
                    // list view through the adapter.
                    adapter.add(moment.getString("CreateTime") + "\n" + moment.getString("Content"));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A request failure shows the same toast and leaves the list as it was.
                T.showShort(R.string.service_not_response);
            }
        });
    }
}
