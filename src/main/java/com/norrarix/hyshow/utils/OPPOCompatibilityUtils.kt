package com.norrarix.hyshow.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/** 保存图片/视频到系统相册（MediaStore），兼容 OPPO 等设备 */
object OPPOCompatibilityUtils {
    private const val TAG = "OPPOCompatibilityUtils"

    fun isOPPODevice(): Boolean =
        Build.MANUFACTURER.equals("OPPO", ignoreCase = true) || Build.BRAND.equals("OPPO", ignoreCase = true)

    fun saveImageEnhanced(context: Context, bitmap: Bitmap, fileName: String): Boolean = try {
        saveToGallery(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, fileName, "image/jpeg") {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    } catch (e: Exception) {
        LogUtils.e(TAG, "保存图片失败: ${e.message}", e)
        false
    }

    /** 阻塞调用（在 IO 线程中）：http(s) 地址先下载，content/file 直接读取 */
    fun saveVideoEnhanced(context: Context, videoUrl: String, fileName: String): Boolean {
        val uri = Uri.parse(videoUrl)
        val connection = if (uri.scheme == "http" || uri.scheme == "https") {
            (URL(videoUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000
                readTimeout = 30000
            }
        } else null
        try {
            val input: InputStream = if (connection != null) {
                if (connection.responseCode !in 200..299) throw IllegalStateException("下载失败: HTTP ${connection.responseCode}")
                connection.inputStream
            } else {
                context.contentResolver.openInputStream(uri) ?: throw IllegalStateException("无法读取视频: $videoUrl")
            }
            return input.use { stream ->
                saveToGallery(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, fileName, "video/mp4") {
                    stream.copyTo(it)
                    true
                }
            }
        } finally {
            connection?.disconnect()
        }
    }

    private fun saveToGallery(context: Context, collection: Uri, directory: String, fileName: String, mime: String, write: (OutputStream) -> Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(directory).apply { mkdirs() }
            val file = File(dir, fileName)
            val ok = file.outputStream().use(write)
            if (ok) MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(mime), null)
            return ok
        }
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val item = resolver.insert(collection, values) ?: return false
        val ok = try {
            resolver.openOutputStream(item)?.use(write) ?: false
        } catch (e: Exception) {
            resolver.delete(item, null, null)
            throw e
        }
        if (!ok) {
            resolver.delete(item, null, null)
            return false
        }
        values.clear()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(item, values, null, null)
        LogUtils.d(TAG, "已保存到相册: $item")
        return true
    }
}
