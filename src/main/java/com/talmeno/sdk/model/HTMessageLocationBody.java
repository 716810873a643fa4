/*
 * Holds the address, coordinates, and the local path, remote path and file name of a map image for
 * a location message. The String constructor parses a JSON object with fastjson and fills each
 * field from the key of the same name. The other members are plain getters and setters.
 */
package com.talmeno.sdk.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 说明：位置消息（地址、经纬度和地图截图文件）
 */
public class HTMessageLocationBody extends HTMessageBody {
    private String localPath;
    private String remotePath;
    private String fileName;
    private String address;
    private double latitude;
    private double longitude;

    public HTMessageLocationBody() {

    }

    public HTMessageLocationBody(String value) {
        // Missing string keys leave their fields null; getDoubleValue gives 0 for a missing
        // number, so absent coordinates read as 0, 0.
        JSONObject json = JSON.parseObject(value);
        this.setLocalPath(json.getString("localPath"));
        this.setRemotePath(json.getString("remotePath"));
        this.setFileName(json.getString("fileName"));
        this.setAddress(json.getString("address"));
        this.setLatitude(json.getDoubleValue("latitude"));
        this.setLongitude(json.getDoubleValue("longitude"));
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
