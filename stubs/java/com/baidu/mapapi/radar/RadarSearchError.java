package com.baidu.mapapi.radar;

/**
 * Stand-in for the Baidu radar (nearby) service's result codes (the Baidu SDK is not served).
 */
public enum RadarSearchError {
    RADAR_NO_ERROR, RADAR_NO_RESULT
}
