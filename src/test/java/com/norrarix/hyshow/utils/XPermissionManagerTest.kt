package com.norrarix.hyshow.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import com.hjq.permissions.OnPermissionCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XPermissionManagerTest {
    private val manager = XPermissionManager.getInstance()

    /** 每次用新的 Activity：框架在一次请求未经系统回复前会拒绝下一次请求 */
    private fun requestCamera(grant: Boolean): String {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var outcome = ""
        manager.requestCameraPermission(activity, object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) { outcome += "granted$permissions all=$all;" }
            override fun onDenied(permissions: MutableList<String>, never: Boolean) { outcome += "denied$permissions;" }
        })
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        return outcome
    }

    @Test
    fun cameraRequestAnsweredDeniedThenGranted() {
        assertEquals("denied[android.permission.CAMERA];", requestCamera(grant = false))
        assertEquals("granted[android.permission.CAMERA] all=true;", requestCamera(grant = true))
        assertEquals(true, manager.hasCameraPermission(RuntimeEnvironment.getApplication()))
    }
}
