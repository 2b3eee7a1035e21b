/** Stand-in for the Baidu location SDK: one location fix (no street, city or province details are known here, so those read ""). */
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String time;

    BDLocation(int locType, double latitude, double longitude, String addrStr, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.time = time;
    }

    /** 161 for a network fix, 66 for an offline fix. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public String getTime() {
        return time;
    }

    public float getRadius() {
        return 0f;
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNumber() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getProvince() {
        return "";
    }
}
