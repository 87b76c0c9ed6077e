/*
 * Wraps one activity: each check reports whether a single permission is already granted, and each
 * request asks for it with a request code from AppConfigHelper. The answer reaches that activity's
 * onRequestPermissionsResult with the same code, where it can be told apart.
 */
package com.cytenor.app.util.permissionhepler

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.cytenor.app.util.apphelper.AppConfigHelper

/**
 * CyteNor runtime permissions for the camera and the external storage.
 */
class AndroidPermission(private val activity: Activity) {

    fun checkPermissionForCamera(): Boolean = isGranted(Manifest.permission.CAMERA)

    fun requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA),
                AppConfigHelper.CAMERA_PERMISSION_REQUEST_CODE)
    }

    fun checkPermissionForExternalStorage(): Boolean = isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                AppConfigHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
    }

    /**
     * A permission counts as granted only when checkSelfPermission returns PERMISSION_GRANTED; any
     * other result, such as denied, gives false.
     */
    private fun isGranted(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
