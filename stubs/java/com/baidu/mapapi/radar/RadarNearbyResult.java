package com.baidu.mapapi.radar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu radar (nearby) service's search result (the Baidu SDK is not served).
 */
public class RadarNearbyResult {
    public List<RadarNearbyInfo> infoList = new ArrayList<>();
}
