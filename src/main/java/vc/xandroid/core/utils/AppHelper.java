package vc.xandroid.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import vc.xandroid.core.XBaseApp;

/**
 * Device and application facts, and the soft keyboard.
 */
public class AppHelper {
    public static AppHelper instance = new AppHelper();

    /**
     * Cached after the first call, "" included, so the permission check and lookups run once per
     * process; a permission granted later is not picked up.
     */
    private String imei;

    public static AppHelper getInstance() {
        return instance;
    }

    /**
     * The phone's IMEI when it may be read, otherwise Settings.Secure.ANDROID_ID; "" when neither
     * is known.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        if (imei == null) {
            Context context = XBaseApp.context;
            String id = null;
            // getDeviceId needs READ_PHONE_STATE, so without it the lookup goes straight to
            // ANDROID_ID.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    // Android 10 and later keep the IMEI from ordinary apps even with the permission.
                }
            }
            // An empty IMEI counts as missing too and falls back to ANDROID_ID.
            if (id == null || id.isEmpty()) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            imei = id == null ? "" : id;
        }
        return imei;
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token to hide the keyboard
        // for.
        if (view == null) view = activity.getWindow().getDecorView();
        hideSoftInput(view);
    }

    /** The meta-data of the manifest's application element, or null when it has none. */
    public Bundle getManifestApplicationBundle() {
        Context context = XBaseApp.context;
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if not, the error is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
