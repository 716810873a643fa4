package com.baidu.mapapi.radar;

/**
 * Stand-in for the Baidu radar (nearby) service's sort orders (the Baidu SDK is not served).
 */
public enum RadarNearbySearchSortType {
    distance_from_near_to_far, distance_from_far_to_near
}
