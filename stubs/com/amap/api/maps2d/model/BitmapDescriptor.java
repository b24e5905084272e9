// Stand-in for the AMap 2D SDK's com.amap.api.maps2d.model.BitmapDescriptor: names a marker image.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
