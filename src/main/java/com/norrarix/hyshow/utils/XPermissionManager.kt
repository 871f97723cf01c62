/*
 * Checks and requests the runtime permissions for reading images and for the camera, builds
 * gallery and camera-capture intents, and turns an image Uri into a file path. Both request
 * methods choose a permission array and pass it to request. When everything is already granted,
 * request answers straight away; otherwise it launches a one-off request through the activity's
 * result registry. Callers launch the returned intents themselves, and a capture needs a file from
 * createImageFile passed to openCamera.
 */
package com.norrarix.hyshow.utils

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.hjq.permissions.OnPermissionCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/** 存储/相机权限检查与请求、相册与相机 Intent、Uri 转路径 */
class XPermissionManager private constructor() {

    /**
     * Chooses the permissions by API level. From API 33 it asks only for media images, from API 29
     * to 32 only for read storage, and below 29 for both read and write. On an API 30 device the
     * array therefore has one entry.
     */
    private fun storagePermissions(): Array<String> = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * True only when every listed permission is granted; an empty array gives true because all
     * holds on no elements.
     */
    private fun hasAll(context: Context, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun hasStoragePermission(context: Context): Boolean = hasAll(context, storagePermissions())

    fun hasCameraPermission(context: Context): Boolean = hasAll(context, arrayOf(Manifest.permission.CAMERA))

    fun requestStoragePermission(activity: Activity, callback: OnPermissionCallback) =
        request(activity, storagePermissions(), callback)

    fun requestCameraPermission(activity: Activity, callback: OnPermissionCallback) =
        request(activity, arrayOf(Manifest.permission.CAMERA), callback)

    /**
     * Reports through the callback instead of a return value. An activity that is not a
     * ComponentActivity has no result registry, so every permission is denied at once with the
     * second flag false.
     */
    private fun request(activity: Activity, permissions: Array<String>, callback: OnPermissionCallback) {
        if (hasAll(activity, permissions)) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        if (activity !is ComponentActivity) {
            LogUtils.w(TAG, "Activity 不支持结果回调，无法请求权限")
            callback.onDenied(permissions.toMutableList(), false)
            return
        }
        // 通过 Activity 的结果注册表请求，结果直接回到这里（页面无需重写 onRequestPermissionsResult）
        val key = "XPermissionManager#${requestSeq.incrementAndGet()}"
        // A nullable var declared before registering, so the result lambda can reach its own
        // launcher and unregister it after handling the result.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            // A permission counts as granted if the result map marks it true or a fresh check
            // finds it granted. Example: asking for read and write storage and getting only read
            // gives granted=[read] and denied=[write], so onGranted receives false and onDenied
            // also runs.
            val granted = permissions.filter { result[it] == true || hasAll(activity, arrayOf(it)) }.toMutableList()
            val denied = permissions.filterNot { it in granted }.toMutableList()
            LogUtils.d(TAG, "权限结果: 允许=$granted, 拒绝=$denied")
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                // True when at least one denied permission gets false from
                // shouldShowRequestPermissionRationale.
                val never = denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                callback.onDenied(denied, never)
            }
        }
        launcher.launch(permissions)
    }

    fun openGallery(activity: Activity): Intent =
        Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")

    /**
     * Creates an empty JPEG named with a timestamp to the second, in the external pictures
     * directory or in the cache directory when that is unavailable. An existing file of the same
     * name is returned as is. Any exception is logged and yields null.
     */
    fun createImageFile(context: Context): File? = try {
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
        dir.mkdirs()
        File(dir, "JPEG_$stamp.jpg").apply { createNewFile() }
    } catch (e: Exception) {
        LogUtils.e(TAG, "创建图片文件失败: ${e.message}")
        null
    }

    fun openCamera(activity: Activity, file: File): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity.packageManager) == null) return null
        // The authority is the package name plus .fileprovider and must match a FileProvider whose
        // paths cover the file, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return intent
    }

    /**
     * Returns the path for file Uris and the DATA column for content Uris. It returns null for
     * other schemes, an empty cursor, a null value or any exception.
     */
    fun getImagePath(context: Context, uri: Uri): String? = try {
        when (uri.scheme) {
            "file" -> uri.path
            "content" -> {
                var target = uri
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    // 形如 "image:123" 的文档 id 对应 MediaStore 中的条目
                    val id = DocumentsContract.getDocumentId(uri).substringAfter(':').toLongOrNull()
                    if (id != null) target = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                }
                @Suppress("DEPRECATION")
                context.contentResolver.query(target, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                    if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
                }
            }
            else -> null
        }
    } catch (e: Exception) {
        LogUtils.w(TAG, "获取图片路径失败: ${e.message}")
        null
    }

    companion object {
        private const val TAG = "XPermissionManager"
        /**
         * Shared by all request calls so that each registry key differs, for example
         * XPermissionManager#1 and then #2.
         */
        private val requestSeq = AtomicInteger()
        private val sInstance by lazy { XPermissionManager() }

        fun getInstance(): XPermissionManager = sInstance

        /**
         * Calls getOsBrand by reflection and compares the result case-insensitively. Any
         * Throwable, including a missing class, gives false.
         */
        fun isHarmonyOS(): Boolean = try {
            val brand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null)
            "harmony".equals(brand?.toString(), ignoreCase = true)
        } catch (e: Throwable) {
            false
        }

        /**
         * Requires isHarmonyOS first, then a platform version property whose first character is 2.
         */
        fun isHarmonyOS2(): Boolean =
            isHarmonyOS() && SystemDetectionUtils.getSystemProperty("hw_sc.build.platform.version").startsWith("2")
    }
}
