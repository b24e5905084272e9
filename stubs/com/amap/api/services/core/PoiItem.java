// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem: one place.
package com.amap.api.services.core;

/**
 * Carries only the id, point, title, snippet, province, city, district and category, a few of the
 * many fields the SDK's place has.
 */
public class PoiItem {
    private final String id;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private String provinceName = "";
    private String cityName = "";
    private String adName = "";
    String typeDes = "";

    public PoiItem(String id, LatLonPoint latLonPoint, String title, String snippet) {
        this.id = id;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return id;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getTypeDes() {
        return typeDes;
    }
}
