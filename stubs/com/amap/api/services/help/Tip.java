// Stand-in for the AMap search SDK's com.amap.api.services.help.Tip: one input suggestion.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Immutable in this stub, unlike the SDK's Tip, which has setters.
 */
public class Tip {
    private final String poiID;
    private final String name;
    private final LatLonPoint point;
    private final String district;
    private final String address;

    Tip(String poiID, String name, LatLonPoint point, String district, String address) {
        this.poiID = poiID;
        this.name = name;
        this.point = point;
        this.district = district;
        this.address = address;
    }

    public String getPoiID() {
        return poiID;
    }

    public String getName() {
        return name;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
