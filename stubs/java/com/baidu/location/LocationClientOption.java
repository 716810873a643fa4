package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options (the Baidu SDK is not served). The
 * stand-in client honours openGps (GPS provider first) and scanSpan (0 = one fix per start).
 */
public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
