package com.baidu.mapapi.radar;

/**
 * Stand-in for the Baidu radar (nearby) service's listener (the Baidu SDK is not served).
 */
public interface RadarSearchListener {
    void onGetUploadState(RadarSearchError error);

    void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error);

    void onGetClearInfoState(RadarSearchError error);
}
