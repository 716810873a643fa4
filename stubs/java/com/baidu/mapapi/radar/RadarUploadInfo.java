package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu radar (nearby) service's upload record (the Baidu SDK is not served).
 */
public class RadarUploadInfo {
    public String comments;
    public LatLng pt;
}
