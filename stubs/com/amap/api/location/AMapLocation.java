// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: one position fix.
package com.amap.api.location;

/**
 * Keeps only an error code, coordinates, city and ad code, fixed when built, unlike the SDK class,
 * which extends Android's Location.
 */
public class AMapLocation {
    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String adCode;

    AMapLocation(int errorCode, double latitude, double longitude, String city, String adCode) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.adCode = adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }
}
