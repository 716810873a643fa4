/*
 * Finds people near the device and pages them into a list. onCreateView wires the RecyclerView,
 * adapter and listeners, then calls loadLan either at once or after the location permission
 * request succeeds. loadLan registers the radar result listener and starts a location client; the
 * first usable fix is kept in pt, stops the client and triggers the first search. Results for page
 * zero replace the list and later pages are appended, with pageNum shared by the refresh and
 * load-more callbacks and the result handler.
 */
package com.talmeno.lelewl.activity.main.find.recentlypeople;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarNearbySearchSortType;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.main.details.UserDetailsActivity;
import com.talmeno.lelewl.utils.T;

import java.util.ArrayList;
import java.util.List;

public class PeopleRecentlyFragment extends Fragment {

    private XRecyclerView mRecyclerView;
    private PeopleAdapter mAdapter;
    private RadarSearchManager mManager;
    /**
     * Stays null until a GPS or network fix arrives; searchNearby will not query without it.
     */
    private LatLng pt = null;
    private LocationClient mLocClient;

    /**
     * Order matters: onRequestPermissionsResult checks grantResults[0] and [1] against these two
     * entries.
     */
    String[] mPermissionList = new String[]{Manifest
            .permission.ACCESS_COARSE_LOCATION, Manifest
            .permission.ACCESS_FINE_LOCATION};

    private static final int REQUEST_LOCATION_PERMISSION = 100;
    /**
     * Zero-based page index: refresh resets it, load-more increments it, and a failed search steps
     * it back.
     */
    private int pageNum = 0;
    /**
     * The click listener indexes this list with the row's position tag, so it has to be the same
     * list the adapter shows.
     */
    private List<RadarNearbyInfo> mData = new ArrayList<>();

    public PeopleRecentlyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_people_recently, container, false);

        // Order matters: setListener uses the adapter that initData creates, and initData uses the
        // RecyclerView that initView finds.
        initView(view);

        initData();

        setListener();

        // Runtime permission checks exist only from API 23; below that, location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest
                    .permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && getContext().checkSelfPermission(Manifest
                    .permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v("ptptpt", "onRequest");
                loadLan();
            } else {
                requestPermissions(mPermissionList, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            loadLan();
        }

        return view;
    }

    public void loadLan() {
        // The result listener and user ID are set before location starts, so the search fired by
        // the first fix already has a handler for its result.
        mManager = RadarSearchManager.getInstance();
        mManager.addNearbyInfoListener(new onGetUploadState());
        mManager.setUserID(HTApp.getInstance().getUserInfo().getUserId());

        mLocClient = new LocationClient(getContext());

        BDLocationListener myListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) return;
                // Only GPS and network fixes count; any other type stops the client and shows a
                // toast instead of retrying.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation ||
                        bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    pt = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    // Stopping after the first fix keeps the 1000 ms scan from firing a new search
                    // every second.
                    mLocClient.stop();
                    searchNearby(pageNum);
                } else {
                    mLocClient.stop();
                    T.showShort("定位失败");
                }
            }
        };
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);  // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // With a 1000 ms scan span the client would keep reporting; the listener stops it after
        // its first result.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Every search needs a located center point. A refresh or load-more that arrives before the
     * first fix shows a toast, stops the indicator and returns.
     */
    public void searchNearby(int pageNum) {
        if (pt == null) {
            T.showShort("未获取到位置");
            mRecyclerView.refreshComplete();
            return;
        }

        // Asks for page pageNum, 20 people per page, within 2000 m of pt, farthest first; results
        // arrive later in onGetNearbyInfoList.
        RadarNearbySearchOption nearbySearchOption = new RadarNearbySearchOption()
                .centerPt(pt)  //设置圆形检索中心点
                .radius(2000)   //设置圆形检索范围
                .pageNum(pageNum)           //设置分页页号
                .pageCapacity(20)           //设置分页容量
                .sortType(RadarNearbySearchSortType.distance_from_far_to_near); // 设置排序类型
        mManager.nearbyInfoRequest(nearbySearchOption);
    }

    private void initData() {
        mAdapter = new PeopleAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        mAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position set in onBindViewHolder; rows without a user ID do
                // nothing when tapped.
                int position = (int) v.getTag();
                String userID = mData.get(position).userID;
                if (userID != null) {
                    startActivity(new Intent(getContext(), UserDetailsActivity.class)
                            .putExtra("userId", userID));
                }
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page zero so the result handler replaces the list
                // instead of appending to it.
                pageNum = 0;
                // The search is posted 1000 ms later on a Handler bound to the thread running this
                // callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mManager != null || pt == null) searchNearby(pageNum);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // pageNum moves forward before the search; if the search fails, the result handler
                // steps it back so the next load-more asks for the same page again.
                pageNum++;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mManager != null || pt == null) searchNearby(pageNum);
                    }
                }, 1000);
            }
        });
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this user's radar info before destroying the manager; nulling the field lets the
        // delayed refresh callbacks see that it is gone.
        if (mManager != null) {
            mManager.clearUserInfo();
            mManager.destroy();
            mManager = null;
        }
        if (mLocClient != null) {
            // Stops a location client that may still be waiting for its first fix.
            mLocClient.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored here.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // 请求被取消时 grantResults 为空
            if (grantResults.length >= 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                //这里进行授权被允许的处理
                Log.v("ptptpt", "onRequestPermissionsResult");
                loadLan();
            } else {
                //permission denied
                //这里进行权限被拒绝的处理
                T.showShort("定位失败，请在设置中开启定位权限");
            }
        }
    }

    /**
     * Receives radar callbacks; only nearby-list results are acted on, while upload and clear
     * states are accepted without effect.
     */
    private class onGetUploadState implements RadarSearchListener {
        @Override
        public void onGetNearbyInfoList(RadarNearbyResult result,
                                        RadarSearchError error) {
            // Three outcomes: rows returned, no result, or another error; every one ends by
            // stopping the refresh or load-more indicator.
            if (error == RadarSearchError.RADAR_NO_ERROR) {
                List<RadarNearbyInfo> infoList = result.infoList;
                // An empty successful page leaves the list unchanged.
                if (infoList.size() != 0) {
                    // Page zero replaces the list with the returned one, so later pages are
                    // appended into that same list object.
                    if (pageNum == 0) {
                        mData = infoList;
                    } else {
                        mData.addAll(infoList);
                    }
                    mAdapter.setData(mData);
                }
            } else if (error == RadarSearchError.RADAR_NO_RESULT) {
                T.showShort("没有更多附近人了");
            } else {
                T.showShort("查看附近人失败");
                // Stepping back leaves pageNum on the last page that loaded, so the next load-more
                // retries the failed page; page zero is not decremented.
                if (pageNum > 0) {
                    pageNum--;
                }
            }
            mRecyclerView.refreshComplete();
        }

        @Override
        public void onGetUploadState(RadarSearchError error) {
            if (error == RadarSearchError.RADAR_NO_ERROR) {
            }
        }

        @Override
        public void onGetClearInfoState(RadarSearchError error) {

        }
    }
}
