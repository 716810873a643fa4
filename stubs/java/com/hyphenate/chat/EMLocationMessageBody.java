package com.hyphenate.chat;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's location body.
 */
public class EMLocationMessageBody extends EMMessageBody {
    private String address;
    private double latitude;
    private double longitude;

    EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    void write(JSONObject json) {
        json.put("address", address);
        json.put("latitude", latitude);
        json.put("longitude", longitude);
    }

    @Override
    void read(JSONObject json) {
        address = json.getString("address");
        latitude = json.getDoubleValue("latitude");
        longitude = json.getDoubleValue("longitude");
    }
}
