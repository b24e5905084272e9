// Stand-in for the AMap 2D SDK's com.amap.api.maps2d.UiSettings: keeps the settings it is given.
package com.amap.api.maps2d;

public class UiSettings {
    private boolean gesturesEnabled = true;
    private boolean zoomControlsEnabled = true;
    private int logoPosition;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
