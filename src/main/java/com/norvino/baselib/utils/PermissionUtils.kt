/*
 * Thin wrappers over the utilcode PermissionUtils for requesting runtime permissions, plus a check
 * delegated to the permissions.dispatcher helper. The callback variant reports onGranted at once
 * with the requested names when all are already held, and otherwise starts the system request; the
 * callback-free variant starts the request and discards the result.
 */
package com.norvino.baselib.utils

import android.Manifest
import android.content.Context

object PermissionUtils {
    var cameraPermission = arrayOf(Manifest.permission.CAMERA)

    @Deprecated("Use system Photo Picker / SAF instead")
    var filePermission = emptyArray<String>()

    /**
     * When nothing is missing no request is made, so the callback sees every requested permission
     * as granted in a single call.
     */
    fun requestPermission(
        callback: com.blankj.utilcode.util.PermissionUtils.FullCallback,
        vararg permissions: String
    ) {
        if (com.blankj.utilcode.util.PermissionUtils.isGranted(*permissions)) {
            callback.onGranted(permissions.toMutableList())
            return
        }
        com.blankj.utilcode.util.PermissionUtils.permission(*permissions)
            .callback(callback)
            .request()
    }


    /**
     * The empty callback ignores both grant and denial, so callers must check isPermission
     * afterwards to learn the outcome.
     */
    fun requestPermission(vararg permissions: String) {
        if (com.blankj.utilcode.util.PermissionUtils.isGranted(*permissions)) return
        com.blankj.utilcode.util.PermissionUtils.permission(*permissions)
            .callback(object : com.blankj.utilcode.util.PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {}
                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                }
            })
            .request()
    }

    
    /**
     * True only when every listed permission is already granted to the context, as checked by the
     * permissions.dispatcher helper.
     */
    fun isPermission(context: Context, vararg permission: String): Boolean {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(context, *permission)) {
            return true
        }
        return false
    }
}
