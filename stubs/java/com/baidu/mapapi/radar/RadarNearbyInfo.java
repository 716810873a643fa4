package com.baidu.mapapi.radar;

/**
 * Stand-in for the Baidu radar (nearby) service's record of one nearby user (the Baidu SDK is not
 * served): the user's id, the comments they uploaded and the distance in metres.
 */
public class RadarNearbyInfo {
    public String userID;
    public String comments;
    public int distance;
}
