/*
 * View contract, typed to RegionPresenter, for showing a chosen province, a chosen city and a city
 * list.
 */
package com.talmeno.lelewl.activity.main.region;

import com.talmeno.lelewl.activity.BaseView;

import java.util.List;

public interface RegionView extends BaseView<RegionPresenter> {
    void showProvince(String subProvinceName);
    void showCity(String subCityName);
    void showCityList( List<String> cityList);
}
