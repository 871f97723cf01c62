package com.norrarix.hyshow.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** 选图前的图片检查：文件大小与像素尺寸（只解码边界） */
object OPPOXFindImageValidator {
    private const val TAG = "OPPOXFindImageValidator"
    private const val MAX_IMAGE_SIDE = 12000
    private const val MIN_FILE_BYTES = 5L * 1024
    private const val MAX_FILE_BYTES = 30L * 1024 * 1024

    data class ValidationResult(val isValid: Boolean, val message: String)

    fun validateImage(context: Context, uri: Uri): ValidationResult {
        if (uri.scheme == null || uri.scheme == "file") return validateImageFile(context, uri.path ?: "")
        return try {
            var size = -1L
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) size = it.getLong(0)
            }
            if (size < 0) size = context.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: -1L
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds); true }
                ?: return ValidationResult(false, "无法读取图片")
            check(size, bounds.outWidth, bounds.outHeight)
        } catch (e: Exception) {
            LogUtils.e(TAG, "图片验证异常: ${e.message}", e)
            ValidationResult(false, "无法读取图片: ${e.message}")
        }
    }

    fun validateImageFile(context: Context, filePath: String): ValidationResult {
        val file = File(filePath)
        if (!file.isFile || !file.canRead()) return ValidationResult(false, "无法读取图片")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        FaceDetectionUtil.decode(filePath, bounds)
        return check(file.length(), bounds.outWidth, bounds.outHeight)
    }

    private fun check(size: Long, width: Int, height: Int): ValidationResult {
        val result = when {
            size in 0 until MIN_FILE_BYTES -> ValidationResult(false, "图片文件大小过小(${size}B)，请选择清晰的照片")
            size > MAX_FILE_BYTES -> ValidationResult(false, "图片文件大小过大(${size / 1024 / 1024}MB)，请选择30MB以内的照片")
            width <= 0 || height <= 0 -> ValidationResult(false, "无法识别的图片格式")
            minOf(width, height) < CreationPreCheckManager.MIN_IMAGE_SIDE ->
                ValidationResult(false, "图片尺寸过小(${width}x${height})，最小边长需要超过${CreationPreCheckManager.MIN_IMAGE_SIDE}像素")
            maxOf(width, height) > MAX_IMAGE_SIDE -> ValidationResult(false, "图片尺寸过大(${width}x${height})，最大边长不能超过${MAX_IMAGE_SIDE}像素")
            else -> ValidationResult(true, "验证通过")
        }
        LogUtils.d(TAG, "图片验证: size=$size, ${width}x$height, ${result.message}")
        return result
    }
}
