/*
 * Models a server error as a code, message and optional payload, parsed either from a JSON body
 * with Gson or from a key=value string. parseFromErrorMsg chooses the path by whether the trimmed
 * text is wrapped in braces, catches any exception and always returns an object, while fromJson
 * returns null on failure. The check methods classify the error by comparing the code with
 * FaceErrorHandler constants or by searching the message for known phrases.
 */
package com.norrarix.hyshow.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.norrarix.hyshow.utils.FaceErrorHandler
import java.io.Serializable

/**
 * 错误响应数据类（用于解析服务器返回的错误JSON）
 * 格式：{"code": 1008007001, "msg": "照片未检测到人脸", "data": null}
 * 或字符串形式：code=1008007001, msg='照片未检测到人脸'
 */
data class ErrorResponse(
    @SerializedName("code")
    val code: Int = 0,
    
    @SerializedName("msg")
    val msg: String? = null,
    
    @SerializedName("data")
    val data: Any? = null
) : Serializable {
    /**
     * 获取错误信息（优先返回msg字段）
     */
    fun getErrorMessage(defaultMsg: String = "操作失败"): String {
        return msg ?: defaultMsg
    }
    
    /**
     * 判断是否是特定错误码
     */
    fun isErrorCode(errorCode: Int): Boolean {
        return code == errorCode
    }
    
    /**
     * 判断是否是人脸检测错误（错误码：1008007001）
     */
    fun isFaceDetectionError(): Boolean {
        // Matches the code or any of several phrases in msg, so an error whose code came through
        // as 0 is still caught when its text survives; the phrase search is case-sensitive.
        return code == FaceErrorHandler.ErrorCode.NO_FACE_DETECTED || msg?.contains("1008007001") == true || 
               msg?.contains("未检测到人脸") == true || msg?.contains("照片未检测到人脸") == true ||
               msg?.contains("人脸检测失败") == true || msg?.contains("no face") == true ||
               msg?.contains("face not found") == true
    }
    
    /**
     * 判断是否是照片违规错误（错误码：1008007004）
     */
    fun isPhotoViolationError(): Boolean {
        // The bare substring 违规 makes any message that mentions a violation count here, whatever
        // its code.
        return code == FaceErrorHandler.ErrorCode.IMAGE_VIOLATION || msg?.contains("1008007004") == true || 
               msg?.contains("违规") == true
    }
    
    companion object {
        /**
         * 从JSON字符串解析错误响应，解析失败返回null
         */
        fun fromJson(json: String): ErrorResponse? {
            return try {
                val gson = Gson()
                // Malformed JSON or a type mismatch, such as a non-numeric code, throws here and
                // becomes null below.
                gson.fromJson(json, ErrorResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
        
        /**
         * 从错误消息字符串解析错误响应
         * 支持两种格式：
         * 1. JSON: {"code": 1008007001, "msg": "照片未检测到人脸", "data": null}
         * 2. 字符串: code=1008007001, msg='照片未检测到人脸'
         */
        fun parseFromErrorMsg(errorMsg: String): ErrorResponse {
            return try {
                // 先尝试JSON格式
                if (errorMsg.trim().startsWith("{") && errorMsg.trim().endsWith("}")) {
                    // Brace-wrapped text that Gson can't parse is kept whole as the message, with
                    // code 0.
                    fromJson(errorMsg) ?: ErrorResponse(msg = errorMsg)
                } else {
                    // 尝试字符串格式：code=1008007001, msg='照片未检测到人脸'
                    val codeMatch = Regex("[\"']?code[\"']?\\s*[:=]\\s*(\\d+)").find(errorMsg)
                    // Both patterns accept optional quotes around the key and either : or =, so
                    // they also find fields in JSON-like text without outer braces; msg must be
                    // quoted and ends at the first quote.
                    val msgMatch = Regex("[\"']?msg[\"']?\\s*[:=]\\s*[\"']([^\"']+)[\"']").find(errorMsg)
                    
                    // For code=1008007001, msg='照片未检测到人脸' this gives code 1008007001; a missing
                    // number, or one beyond Int range, gives 0.
                    val code = codeMatch?.groupValues?.get(1)?.toIntOrNull() ?: 0
                    // Without a quoted msg, the whole input becomes the message.
                    val msg = msgMatch?.groupValues?.get(1) ?: errorMsg
                    
                    ErrorResponse(code = code, msg = msg)
                }
            } catch (e: Exception) {
                ErrorResponse(msg = errorMsg)
            }
        }
    }
}
