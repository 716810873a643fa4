package com.baidu.mapapi.radar;

/**
 * Stand-in for the Baidu radar (nearby) service's search result (the Baidu SDK is not served).
 */
public class RadarNearbyResult {
}
