// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (no positioning
// service here): reports the device position held in the static fields below, through the
// listener on the main looper, once or every interval as the option says. Without a location
// permission it reports error 12, as the SDK does.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class AMapLocationClient {
    /** The position this device reports; a test or run may change it. Default: Shenzhen civic centre. */
    public static double latitude = 22.5431;
    public static double longitude = 114.0579;
    public static String city = "深圳市";
    public static String adCode = "440300";

    private static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable report = this::report;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void onDestroy() {
        handler.removeCallbacks(report);
        listener = null;
    }

    private void report() {
        if (listener == null) return;
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // The option's mode is never read; every fix is the static position.
        listener.onLocationChanged(permitted
                ? new AMapLocation(0, latitude, longitude, city, adCode)
                : new AMapLocation(ERROR_NO_PERMISSION, 0, 0, "", ""));
        if (!option.onceLocation) handler.postDelayed(report, option.interval);
    }
}
