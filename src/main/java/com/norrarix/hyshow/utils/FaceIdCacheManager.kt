/*
 * Caches face IDs by image content. A file's MD5 hex digest is the key and the ID is a Long,
 * stored in a private SharedPreferences file. A lookup by path hashes the file first and then
 * reads the stored value, while saving, removing and clearing edit the same file through apply().
 * Every method catches its own exceptions, so failures appear as null returns or logged errors
 * rather than throws. A lookup by path finds an entry only if saveFaceIdMapping was given the
 * digest of identical bytes.
 */
package com.norrarix.hyshow.utils

import android.content.Context
import com.norrarix.hyshow.ad.AppLogger
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * FaceID 缓存管理器
 *
 * 使用 SharedPreferences 存储 MD5 -> FaceID 的映射关系
 */
object FaceIdCacheManager {

    private const val PREFS_NAME = "face_id_cache"
    /**
     * The full key is this prefix followed by the 32-character lowercase hex digest.
     */
    private const val KEY_PREFIX = "face_id_"

    /**
     * 根据文件路径获取 FaceID
     *
     * 自动计算文件 MD5，然后查询缓存
     *
     * @param context Context
     * @param filePath 图片文件路径
     * @return 缓存的 FaceID，如果不存在返回 null
     */
    fun getFaceIdByFilePath(context: Context, filePath: String): Long? {
        // A missing or unreadable file yields null before the preferences are touched.
        val md5 = calculateMD5(filePath) ?: return null
        return getFaceIdByMD5(context, md5)
    }

    /**
     * 根据MD5获取缓存的 FaceID
     *
     * @param context Context
     * @param md5 图片文件的MD5值
     * @return 缓存的 FaceID，如果不存在返回 null
     */
    fun getFaceIdByMD5(context: Context, md5: String): Long? {
        return try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // -1 is the default for an absent key, and any read of -1 is returned as null.
            val faceId = prefs.getLong(KEY_PREFIX + md5, -1)

            if (faceId != -1L) {
                LogUtils.d("FaceIdCacheManager", "找到映射: MD5=$md5, FaceID=$faceId")
                faceId
            } else {
                LogUtils.d("FaceIdCacheManager", "未找到映射: MD5=$md5")
                null
            }
        } catch (e: Exception) {
            AppLogger.logError("获取映射失败: ", e.message, "FaceIdCacheManager")
            null
        }
    }

    /**
     * 计算文件MD5
     */
    fun calculateMD5(filePath: String): String? {
        return try {
            val file = File(filePath)
            if (!file.exists()) {
                LogUtils.e("FaceIdCacheManager", "文件不存在: $filePath")
                return null
            }

            val digest = MessageDigest.getInstance("MD5")
            val inputStream = FileInputStream(file)

            // The file is read in 8192-byte chunks, so large images are hashed without being
            // loaded whole.
            val buffer = ByteArray(8192)
            var bytesRead: Int

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }

            inputStream.close()

            val md5Bytes = digest.digest()
            val sb = StringBuilder()
            for (byte in md5Bytes) {
                // %02x prints a signed byte as its unsigned value in two digits: -1 becomes ff and
                // 10 becomes 0a. The 16-byte digest therefore gives 32 characters.
                sb.append(String.format("%02x", byte))
            }

            val md5 = sb.toString()
            LogUtils.d("FaceIdCacheManager", "计算MD5成功: $md5, 文件: $filePath")
            md5

        } catch (e: Exception) {
            AppLogger.logError("计算MD5失败: ", e.message, "FaceIdCacheManager")
            null
        }
    }

    /**
     * 清除所有映射
     *
     * @param context Context
     */
    fun clearAllMappings(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Clears only this preferences file. apply() updates memory at once and writes to disk
            // in the background, so a read right after sees the change.
            prefs.edit().clear().apply()

            LogUtils.d("FaceIdCacheManager", "已清除所有映射")

        } catch (e: Exception) {
            AppLogger.logError("清除映射失败: ", e.message, "FaceIdCacheManager")
        }
    }

    /**
     * 删除指定MD5的映射
     *
     * @param context Context
     * @param md5 图片MD5
     */
    fun removeMapping(context: Context, md5: String) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().remove(KEY_PREFIX + md5).apply()

            LogUtils.d("FaceIdCacheManager", "已删除映射: MD5=$md5")

        } catch (e: Exception) {
            AppLogger.logError("删除映射失败: ", e.message, "FaceIdCacheManager")
        }
    }

    /**
     * 保存 MD5 -> FaceID 映射
     * @param context Context
     * @param md5 图片文件的MD5值
     * @param faceId FaceID
     */
    fun saveFaceIdMapping(context: Context, md5: String, faceId: Long) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Saving under an MD5 that is already stored overwrites the earlier ID.
            prefs.edit().putLong(KEY_PREFIX + md5, faceId).apply()

            LogUtils.d("FaceIdCacheManager", "保存映射成功: MD5=$md5, FaceID=$faceId")

        } catch (e: Exception) {
            AppLogger.logError("保存映射失败: ", e.message, "FaceIdCacheManager")
        }
    }

}
