// Stand-in for the AMap 2D SDK's com.amap.api.maps2d.model.CameraPosition.
package com.amap.api.maps2d.model;

/**
 * Only target and zoom; the SDK's camera position also has tilt and bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
