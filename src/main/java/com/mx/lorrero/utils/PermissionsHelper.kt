package com.mx.lorrero.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.mx.lorrero.ui.BaseFrgmt
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Runtime permission checks for a page.
 */
class PermissionsHelper(private val frgmt: BaseFrgmt) {

    /**
     * Asks for the location permissions; callback gets true when they are granted.
     */
    @SuppressLint("CheckResult")
    fun checkLocationsPermission(callback: (granted: Boolean) -> Unit) {
        // With several permissions, RxPermissions emits one Boolean, true only when all are
        // granted.
        RxPermissions(frgmt.requireActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { callback(it) }
    }

    /**
     * Opens the system settings page of this app, where permissions can be granted.
     */
    fun gotoPermissionSetting() {
        // A "package" URI naming this app opens this app's details page.
        frgmt.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", frgmt.requireContext().packageName, null)))
    }
}
