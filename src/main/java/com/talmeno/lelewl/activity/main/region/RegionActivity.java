/*
 * Two-step picker on one ListView. Provinces come first; the first tap swaps the list to that
 * province's cities. The second tap returns province and city with RESULT_OK and closes. A null
 * cityList marks the province stage. The presenter's start prefills the header with the saved
 * region, and leaving by back sets no result.
 */
package com.talmeno.lelewl.activity.main.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.login.BaseActivity;

import java.util.List;

/**
 * 选地区：先选省，再选市，结果 province、city 返回给个人资料
 */
public class RegionActivity extends BaseActivity implements RegionView {

    private RegionPresenter presenter;
    private TextView tv_current;
    private ListView listView;
    private String province;
    private String city;
    private List<String> cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        setTitle(getString(R.string.region));
        tv_current = findViewById(R.id.tv_current);
        listView = findViewById(R.id.list);
        // RegionPresenter's constructor calls setPresenter, so the field is set for the next line.
        new RegionPresenter(this);
        presenter.start();
        List<String> provinces = presenter.getProvinceList();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, provinces));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // While this is the province stage, position indexes provinces. The same position then
            // selects the city list, which relies on region_cities following region_provinces'
            // order.
            if (cityList == null) {
                showProvince(provinces.get(position));
                showCityList(presenter.getCityList(position));
            } else {
                showCity(cityList.get(position));
                // Sends the values showProvince and showCity stored just above. Tapping "A" then
                // "B" returns province "A" and city "B".
                setResult(RESULT_OK, new Intent().putExtra("province", province).putExtra("city", city));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    public void showProvince(String subProvinceName) {
        province = subProvinceName;
        tv_current.setText(province);
    }

    @Override
    public void showCity(String subCityName) {
        city = subCityName;
        // Same "province city" format the profile screen builds.
        tv_current.setText(province + " " + city);
    }

    @Override
    public void showCityList(List<String> cityList) {
        this.cityList = cityList;
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityList));
    }

    @Override
    public void setPresenter(RegionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }
}
