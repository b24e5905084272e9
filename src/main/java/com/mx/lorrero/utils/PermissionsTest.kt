/*
 * Fragment with no layout that checks location permission on init and, when it is denied, offers
 * to open the permission settings.
 */
package com.mx.lorrero.utils

import android.os.Bundle
import com.mx.lorrero.R
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.user.widget.dialog.DialogTip

class PermissionsTest : BaseFrgmt() {
    private val permission by lazy { PermissionsHelper(this) }
    /**
     * Lazy, so activity!! is read only when the dialog is first needed, inside the permission
     * callback.
     */
    private val dialogPermissionTip: DialogTip by lazy { DialogTip(activity!!) }

    /**
     * A layout id of 0 means no layout resource is supplied.
     */
    override fun layoutId() = 0

    override fun init(savedInstanceState: Bundle?) {
        permission.checkLocationsPermission {
            // The callback's Boolean is false when the permission is not granted.
            if (!it)
                dialogPermissionTip
                        .content("该功能需要获取定位权限，是否去授权？")
                        .rightText("是").leftText("否")
                        .leftTextColor(R.color.textGray)
                        .onOk { permission.gotoPermissionSetting() }
                        .show()
        }
    }
}
