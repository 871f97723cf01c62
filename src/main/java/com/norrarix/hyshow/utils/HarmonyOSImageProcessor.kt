package com.norrarix.hyshow.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File

/** 鸿蒙系统选图后的处理：按 EXIF 旋转、缩小到最长边 2048 并另存为 JPEG */
object HarmonyOSImageProcessor {
    private const val TAG = "HarmonyOSImageProcessor"
    private const val MAX_SIDE = 2048

    data class ProcessingResult(val success: Boolean, val message: String, val finalUri: Uri?, val compressedPath: String?)

    fun processHarmonyOSImage(context: Context, uri: Uri): ProcessingResult {
        if (!XPermissionManager.isHarmonyOS()) return ProcessingResult(true, "无需处理", uri, null)
        return try {
            val resolver = context.contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE * 2) sample *= 2
            val decoded = resolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: return ProcessingResult(false, "图片处理失败: 无法解码图片", null, null)
            val rotation = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
            val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
            val matrix = Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }
            val bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            val dir = File(context.cacheDir, "harmony").apply { mkdirs() }
            val file = File(dir, "harmony_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            LogUtils.d(TAG, "鸿蒙图片处理完成: ${file.absolutePath}, 旋转$rotation, 缩放$scale")
            ProcessingResult(true, "处理成功", Uri.fromFile(file), file.absolutePath)
        } catch (e: Exception) {
            LogUtils.e(TAG, "鸿蒙图片处理失败: ${e.message}", e)
            ProcessingResult(false, "图片处理失败: ${e.message}", null, null)
        }
    }
}
