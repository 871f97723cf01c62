package com.norrarix.hyshow.utils

import android.content.Context
import android.net.Uri
import com.norrarix.hyshow.repository.PublicRepository
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.IOException
import kotlin.concurrent.thread

/**
 * 图片上传：multipart POST /app/file/upload（file + type），带进度。
 * 任何 2xx 响应都把原始响应体交给 onSuccess（由调用方解析信封或 URL）；IO 失败与非 2xx 走 onFailure。回调在主线程。
 */
object ImageUploadManager {
    private const val TAG = "ImageUploadManager"

    interface UploadCallback {
        fun onSuccess(imageUrl: String)
        fun onProgress(progress: Int)
        fun onFailure(error: String)
    }

    fun uploadImage(context: Context, imageUri: Uri, type: String, callback: UploadCallback) {
        val resolver = context.applicationContext.contentResolver
        thread(name = "image-upload") {
            val result: () -> Unit = try {
                val bytes = resolver.openInputStream(imageUri)?.use { it.readBytes() }
                    ?: throw IOException("无法读取图片: $imageUri")
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("type", type)
                    .addFormDataPart("file", imageUri.lastPathSegment ?: "image.jpg", ProgressBody(bytes, callback))
                    .build()
                val request = PublicRepository.newRequest("/app/file/upload").post(body).build()
                PublicRepository.client.newCall(request).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    if (response.isSuccessful) ({ callback.onSuccess(text) })
                    else ({ callback.onFailure(PublicRepository.httpError(response.code)) })
                }
            } catch (e: IOException) {
                LogUtils.e(TAG, "上传失败: ${e.message}")
                ({ callback.onFailure(PublicRepository.transportError(e)) })
            } catch (e: Exception) {
                LogUtils.e(TAG, "上传异常: ${e.message}")
                ({ callback.onFailure("上传失败: ${e.message}") })
            }
            PublicRepository.postMain(result)
        }
    }

    /** 分块写出并在主线程报告 0..100 的进度 */
    private class ProgressBody(private val bytes: ByteArray, private val callback: UploadCallback) : RequestBody() {
        override fun contentType(): MediaType = "image/jpeg".toMediaType()
        override fun contentLength(): Long = bytes.size.toLong()
        override fun writeTo(sink: BufferedSink) {
            var written = 0
            var last = -1
            while (written < bytes.size) {
                val n = minOf(8192, bytes.size - written)
                sink.write(bytes, written, n)
                written += n
                val progress = written * 100 / bytes.size
                if (progress != last) {
                    last = progress
                    PublicRepository.postMain { callback.onProgress(progress) }
                }
            }
        }
    }
}
