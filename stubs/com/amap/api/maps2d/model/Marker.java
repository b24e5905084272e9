// Stand-in for the AMap 2D SDK's com.amap.api.maps2d.model.Marker: a marker kept on its map,
// either at a coordinate or pinned to a screen pixel.
package com.amap.api.maps2d.model;

import android.graphics.Point;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Collection<Marker> map;
    private Point pixels;

    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.position = options.position;
        this.icon = options.icon;
        this.map = map;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public void destroy() {
        map.remove(this);
    }
}
