// Stand-in for the AMap 2D SDK's com.amap.api.maps2d.Projection: Web Mercator projection of a
// coordinate to a screen point, relative to the camera target at the centre of the view.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double dx = (latLng.longitude - camera.target.longitude) / 360 * worldSize;
        double dy = (mercatorY(camera.target.latitude) - mercatorY(latLng.latitude)) / (2 * Math.PI) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
