/*
 * Supplies region data from string-array resources and preloads the view with the user's saved
 * region. The arrays are parallel: entry p of region_cities is the comma-separated city list of
 * province p.
 */
package com.talmeno.lelewl.activity.main.region;

import android.text.TextUtils;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.model.LocalUserInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 地区数据来自本地资源：region_provinces 与逐省的 region_cities（逗号分隔）
 */
public class RegionPresenter implements RegionBasePrestener {

    private RegionView regionView;

    public RegionPresenter(RegionView regionView) {
        this.regionView = regionView;
        regionView.setPresenter(this);
    }

    /**
     * 显示当前所在地区
     */
    @Override
    public void start() {
        LocalUserInfo userInfo = HTApp.getInstance().getUserInfo();
        // An empty province means no saved region, and the header is left untouched.
        if (!TextUtils.isEmpty(userInfo.getProvince())) {
            regionView.showProvince(userInfo.getProvince());
            regionView.showCity(userInfo.getCity());
        }
    }

    @Override
    public List<String> getProvinceList() {
        return Arrays.asList(regionView.getBaseContext().getResources().getStringArray(R.array.region_provinces));
    }

    @Override
    public List<String> getCityList(int p) {
        // An entry "X,Y" gives ["X", "Y"]. Spaces around names are kept, and an index past the
        // array throws ArrayIndexOutOfBoundsException.
        return Arrays.asList(regionView.getBaseContext().getResources().getStringArray(R.array.region_cities)[p].split(","));
    }

    @Override
    public void onDestory() {
        // Drops the view reference. Later calls that use regionView would fail.
        regionView = null;
    }
}
