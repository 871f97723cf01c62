package com.norrarix.hyshow.utils

import android.content.Context
import android.net.Uri
import java.io.File

/** 把各种图片 Uri 统一成可读的本地文件路径 */
object ImagePathAdapter {
    private const val TAG = "ImagePathAdapter"

    fun getUnifiedImagePath(context: Context, uri: Uri): String? {
        val direct = XPermissionManager.getInstance().getImagePath(context, uri)
        if (direct != null && File(direct).canRead()) return direct
        return copyImageToPrivateDir(context, uri)
    }

    fun copyImageToPrivateDir(context: Context, uri: Uri): String? = try {
        val dir = File(context.filesDir, "images").apply { mkdirs() }
        val target = File(dir, "img_${System.currentTimeMillis()}.jpg")
        val copied = context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
            true
        } ?: false
        if (copied && target.length() > 0) target.absolutePath else {
            target.delete()
            null
        }
    } catch (e: Exception) {
        LogUtils.e(TAG, "复制图片到私有目录失败: ${e.message}")
        null
    }
}
