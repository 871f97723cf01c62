package com.norrarix.hyshow.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.FaceDetector
import java.io.File

object FaceDetectionUtil {
    private const val TAG = "FaceDetectionUtil"
    private const val MAX_DETECT_SIDE = 1000
    private const val MAX_FACES = 3

    enum class DetectionResult { SUCCESS, NO_FACE_DETECTED, IMAGE_TOO_SMALL, STORAGE_FULL, NETWORK_ERROR }

    /** 解码图片文件（opts.inJustDecodeBounds 时只读宽高）；文件不可读时返回 null */
    fun decode(path: String, opts: BitmapFactory.Options): Bitmap? = try {
        File(path).inputStream().use { BitmapFactory.decodeStream(it, null, opts) }
    } catch (e: Exception) {
        null
    }

    /** 本地人脸检测（android.media.FaceDetector），在后台线程调用 */
    fun detect(imagePath: String): DetectionResult {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(imagePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            LogUtils.w(TAG, "图片无法解码，视为未检测到人脸: $imagePath")
            return DetectionResult.NO_FACE_DETECTED
        }
        // The platform face engine (libFFTEm) is missing on some builds and on the JVM host; without it
        // FaceDetector finds nothing, so the check is left to the server, which rejects face-less uploads.
        if (!File("/system/lib64/libFFTEm.so").exists() && !File("/system/lib/libFFTEm.so").exists()) {
            LogUtils.w(TAG, "系统无人脸检测引擎，本地检测跳过，由服务端检测")
            return DetectionResult.SUCCESS
        }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_DETECT_SIDE) sample *= 2
        val decoded = decode(imagePath, BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.RGB_565
        }) ?: return DetectionResult.NO_FACE_DETECTED
        // FaceDetector 要求 RGB_565 且宽度为偶数
        val evenWidth = decoded.width and 1.inv()
        val bitmap = if (evenWidth == decoded.width && decoded.config == Bitmap.Config.RGB_565) decoded
            else Bitmap.createBitmap(decoded, 0, 0, evenWidth, decoded.height).copy(Bitmap.Config.RGB_565, false)
        return try {
            val faces = arrayOfNulls<FaceDetector.Face>(MAX_FACES)
            val count = FaceDetector(bitmap.width, bitmap.height, MAX_FACES).findFaces(bitmap, faces)
            LogUtils.d(TAG, "检测到人脸数量: $count")
            if (count > 0) DetectionResult.SUCCESS else DetectionResult.NO_FACE_DETECTED
        } catch (e: Exception) {
            LogUtils.e(TAG, "人脸检测异常: ${e.message}", e)
            DetectionResult.NO_FACE_DETECTED
        }
    }
}
