/*
 * Runs the pre-creation checks on a new background thread and posts the outcome to the main
 * thread. There the outcome is dropped if the activity is finishing or destroyed. runChecks
 * returns the first failure as an ErrorType with a message, or null when every check passes.
 * showErrorDialog maps that type onto ErrorDialog, and the settings helpers open the best
 * available system settings screen.
 */
package com.norrarix.hyshow.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.Settings
import com.norrarix.hyshow.ui.activity.CreationProgressActivity
import com.norrarix.hyshow.ui.dialog.ErrorDialog

/**
 * 制作前预检测：存储空间 -> 网络 -> 图片尺寸 -> 人脸，首个失败即返回。
 * 构造时只保存 Activity（在 Activity 属性初始化时创建）。
 */
class CreationPreCheckManager(private val activity: Activity) {

    enum class ErrorType { STORAGE_FULL, NETWORK_ERROR, IMAGE_TOO_SMALL, NO_FACE_DETECTED }

    interface PreCheckCallback {
        fun onPreCheckSuccess()
        fun onPreCheckFailed(errorType: ErrorType, message: String)
    }

    fun startPreCheck(imagePath: String, templateType: Int, callback: PreCheckCallback) {
        LogUtils.d(TAG, "开始预检测: $imagePath, 模板类型: $templateType")
        Thread {
            val failure = runChecks(imagePath, templateType)
            Handler(Looper.getMainLooper()).post {
                // No callback runs once the activity is going away, so a caller must not count on
                // getting one.
                if (activity.isFinishing || activity.isDestroyed) return@post
                if (failure == null) {
                    LogUtils.d(TAG, "预检测通过")
                    callback.onPreCheckSuccess()
                } else {
                    LogUtils.w(TAG, "预检测失败: ${failure.first}, ${failure.second}")
                    callback.onPreCheckFailed(failure.first, failure.second)
                }
            }
        }.start()
    }

    private fun runChecks(imagePath: String, templateType: Int): Pair<ErrorType, String>? {
        // Video templates need 200 MiB free and other templates 100 MiB: with 150 MiB free, a
        // video check fails and an image check passes.
        val required = if (templateType == CreationProgressActivity.TYPE_VIDEO) VIDEO_MIN_FREE_BYTES else MIN_FREE_BYTES
        val free = freeBytes()
        // Integer division truncates, so 157,286,399 free bytes are reported as 149MB.
        if (free < required) return ErrorType.STORAGE_FULL to "存储空间不足，剩余${free / 1024 / 1024}MB"
        if (!isNetworkAvailable()) return ErrorType.NETWORK_ERROR to "网络不可用"
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        FaceDetectionUtil.decode(imagePath, bounds)
        // Skipped when the size could not be read (width or height not above 0). A 1080x250 image
        // fails because 250 < 300, while 300x300 passes.
        if (bounds.outWidth > 0 && bounds.outHeight > 0 && minOf(bounds.outWidth, bounds.outHeight) < MIN_IMAGE_SIDE) {
            return ErrorType.IMAGE_TOO_SMALL to "图片尺寸过小: ${bounds.outWidth}x${bounds.outHeight}，最小边长需要超过${MIN_IMAGE_SIDE}像素"
        }
        // Any result other than SUCCESS becomes NO_FACE_DETECTED.
        if (FaceDetectionUtil.detect(imagePath) != FaceDetectionUtil.DetectionResult.SUCCESS) {
            return ErrorType.NO_FACE_DETECTED to "未检测到人脸"
        }
        return null
    }

    private fun freeBytes(): Long {
        val dir = activity.filesDir
        val stat = StatFs(dir.absolutePath)
        // A StatFs without figures (no blocks at all) is no reading; ask java.io instead.
        return if (stat.blockCountLong > 0) stat.availableBytes else dir.usableSpace
    }

    @Suppress("DEPRECATION")
    private fun isNetworkAvailable(): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Counts only a connected active network; missing network info or a missing service means
        // unavailable.
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun showErrorDialog(errorType: ErrorType, onMainAction: () -> Unit, onClose: () -> Unit, onRetry: () -> Unit) {
        // valueOf matches by name, so each ErrorType name in this class must exist in
        // ErrorDialog.ErrorType, or this throws IllegalArgumentException.
        val dialogType = ErrorDialog.ErrorType.valueOf(errorType.name)
        ErrorDialog.show(activity, dialogType, object : ErrorDialog.OnErrorDialogClickListener {
            override fun onMainActionClick() = onMainAction()

            // The secondary button runs onRetry for every type. If ErrorDialog.show finds no live
            // Activity, none of the three actions ever runs.
            override fun onSecondaryActionClick() = onRetry()
            override fun onCloseClick() = onClose()
        })
    }

    fun openNetworkSettings() {
        startFirst(Intent(Settings.ACTION_WIRELESS_SETTINGS), Intent(Settings.ACTION_SETTINGS))
    }

    fun openStorageSettings() {
        startFirst(
            Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}")),
            Intent(Settings.ACTION_SETTINGS)
        )
    }

    /**
     * Tries the intents in order and stops at the first one that starts. Failures are logged, and
     * if all of them fail nothing opens and nothing is thrown.
     */
    private fun startFirst(vararg intents: Intent) {
        for (intent in intents) {
            try {
                activity.startActivity(intent)
                return
            } catch (e: Exception) {
                LogUtils.w(TAG, "无法打开设置页: ${intent.action}, ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "CreationPreCheckManager"
        /** 图片最小边长（像素），与 OPPOXFindImageValidator 共用 */
        const val MIN_IMAGE_SIDE = 300
        private const val MIN_FREE_BYTES = 100L * 1024 * 1024
        private const val VIDEO_MIN_FREE_BYTES = 200L * 1024 * 1024
    }
}
