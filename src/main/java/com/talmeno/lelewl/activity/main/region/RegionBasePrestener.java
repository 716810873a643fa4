/*
 * Presenter contract returning province names and, for an int argument, city names, plus teardown.
 */
package com.talmeno.lelewl.activity.main.region;

import com.talmeno.lelewl.activity.BasePresenter;

import java.util.List;

public interface RegionBasePrestener extends BasePresenter{
    List<String> getProvinceList();
    List<String> getCityList(int p);
    void onDestory();
}
