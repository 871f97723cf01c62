/*
 * Turns face-related failures into dialogs or a toast. Server error strings go through
 * handleError, which extracts a numeric code and a message and then lets showErrorDialogByCode
 * choose between the photo-violation dialog, the no-face dialog and a toast. Local detection
 * outcomes go through handleDetectionError, which maps each DetectionResult to an ErrorDialog
 * type. The two dialog helpers wrap the caller's ErrorActionListener in an
 * ErrorDialog.OnErrorActionListener that forwards take-photo, pick-image and close, so the caller
 * learns which button the user chose. The object holds no state besides its log tag, so calls need
 * no particular order.
 */
package com.norrarix.hyshow.utils

import android.content.Context
import com.norrarix.hyshow.ad.AppLogger
import com.norrarix.hyshow.ui.dialog.ErrorDialog
import org.json.JSONObject

/**
 * 统一的人脸错误处理工具类
 *
 * 职责：
 * - 根据错误码和消息显示对应的错误弹窗
 * - 提供简洁的API接口
 * - 通过回调接口与调用者通信
 */
object FaceErrorHandler {

    private const val TAG = "FaceErrorHandler"

    /**
     * 错误操作回调接口，用于与调用者通信
     */
    interface ErrorActionListener {
        /** 请求拍照 */
        fun onTakePhoto()

        /** 请求选择照片 */
        fun onPickImage()

        /** 取消/关闭 */
        fun onClose() {}
    }

    /**
     * 错误码常量
     */
    object ErrorCode {
        /** 未检测到人脸 */
        const val NO_FACE_DETECTED = 1008007001

        /** 照片违规 */
        const val IMAGE_VIOLATION = 1008007004
    }

    /**
     * 处理服务器返回的错误
     *
     * 会解析错误码和消息，然后显示对应的错误弹窗。
     * 支持回调以处理用户操作（如重新拍摄）。
     *
     * @param context Context
     * @param errorMsg 服务器返回的错误JSON字符串
     * @param listener 错误操作回调，用于通知调用者执行操作
     */
    fun handleError(
        context: Context,
        errorMsg: String,
        listener: ErrorActionListener
    ) {
        LogUtils.d(TAG, "处理错误: $errorMsg")

        // 1. 解析错误码和消息
        val errorCode = parseErrorCode(errorMsg)
        // Code and message are parsed separately from the same raw string, so a JSON body that
        // lacks one key still yields the other. The raw string is passed on as well because the
        // later keyword checks look at it, not only at the extracted message.
        val errorMsgText = parseErrorMessage(errorMsg)

        AppLogger.logMessage("解析错误 - code: ", errorCode, ", message: ", errorMsgText, TAG)

        // 2. 根据错误类型显示对应弹窗
        showErrorDialogByCode(context, errorCode, errorMsgText, errorMsg, listener)
    }

    /**
     * 处理人脸检测结果错误（本地检测）
     *
     * 用于处理人脸检测的各种情况（非照片违规）
     *
     * @param context Context
     * @param result 人脸检测结果
     * @param message 错误信息
     * @param listener 错误操作回调（可选）
     */
    fun handleDetectionError(
        context: Context,
        result: FaceDetectionUtil.DetectionResult,
        message: String,
        listener: ErrorActionListener? = null
    ) {
        LogUtils.d(TAG, "处理人脸检测错误: result=$result, message=$message")

        // Only the no-face case uses the listener. The size, storage and network dialogs are shown
        // without callbacks, so a listener passed with those results is ignored.
        when (result) {
            FaceDetectionUtil.DetectionResult.NO_FACE_DETECTED -> {
                // Without a listener, the no-face dialog gets a null callback, so its buttons
                // notify no one.
                if (listener != null) {
                    showNoFaceDetectedDialog(context, listener)
                } else {
                    // 无回调时直接显示弹窗
                    ErrorDialogUtils.showNoFaceDetectedError(context, null)
                }
            }
            FaceDetectionUtil.DetectionResult.IMAGE_TOO_SMALL -> {
                ErrorDialog.show(context, ErrorDialog.ErrorType.IMAGE_TOO_SMALL)
            }
            FaceDetectionUtil.DetectionResult.STORAGE_FULL -> {
                ErrorDialog.show(context, ErrorDialog.ErrorType.STORAGE_FULL)
            }
            FaceDetectionUtil.DetectionResult.NETWORK_ERROR -> {
                ErrorDialog.show(context, ErrorDialog.ErrorType.NETWORK_ERROR)
            }
            FaceDetectionUtil.DetectionResult.SUCCESS -> {
                // 检测成功，不需要显示弹窗
                LogUtils.w(TAG, "检测成功但调用了错误处理方法，忽略")
            }
        }
    }

    /**
     * 解析错误码
     *
     * @param errorMsg 错误消息字符串（可能是JSON格式）
     * @return 错误码，如果解析失败返回-1
     */
    @Suppress("ReturnCount")
    fun parseErrorCode(errorMsg: String): Int {
        // Any string containing the substring code, quoted or not, is handed to JSONObject. Plain
        // text such as "error code 1008007004" is not JSON, so the constructor throws and the
        // catch below falls back to substring matching.
        try {
            // 尝试使用 JSONObject 解析
            if (errorMsg.contains("\"code\"") || errorMsg.contains("code")) {
                val json = JSONObject(errorMsg)
                // A JSON object without a usable code key yields -1, which sends
                // showErrorDialogByCode to its keyword checks.
                return json.optInt("code", -1)
            }

            // 不含 code 字段时，检查是否包含已知的错误码
            if (errorMsg.contains(ErrorCode.IMAGE_VIOLATION.toString())) {
                // Violation is tested before no-face, so a string containing both numbers is
                // treated as a violation. For example, "err 1008007004" returns IMAGE_VIOLATION.
                return ErrorCode.IMAGE_VIOLATION
            }
            if (errorMsg.contains(ErrorCode.NO_FACE_DETECTED.toString())) {
                return ErrorCode.NO_FACE_DETECTED
            }

        } catch (e: Exception) {
            // JSON解析失败，使用字符串匹配作为备用方案
            return when {
                errorMsg.contains(ErrorCode.IMAGE_VIOLATION.toString()) -> ErrorCode.IMAGE_VIOLATION
                errorMsg.contains(ErrorCode.NO_FACE_DETECTED.toString()) -> ErrorCode.NO_FACE_DETECTED
                else -> -1
            }
        }
        return -1
    }

    /**
     * 解析错误消息
     *
     * @param errorMsg 错误消息字符串（可能是JSON格式）
     * @return 错误消息文本
     */
    fun parseErrorMessage(errorMsg: String): String {
        return try {
            // 尝试解析JSON格式的错误消息
            if (errorMsg.contains("\"msg\"") || errorMsg.contains("msg")) {
                val json = JSONObject(errorMsg)
                // If the JSON has no msg key, the whole raw string becomes the message, so the
                // toast fallback can show the JSON text itself.
                json.optString("msg", errorMsg)
            } else {
                errorMsg
            }
        } catch (e: Exception) {
            // JSON解析失败，返回原始消息
            errorMsg
        }
    }

    /**
     * 根据错误码显示对应的错误弹窗
     *
     * @param context Context
     * @param errorCode 错误码
     * @param errorMsgText 错误消息文本
     * @param originalErrorMsg 原始错误消息
     * @param listener 错误操作回调
     */
    @Suppress("ReturnCount")
    private fun showErrorDialogByCode(
        context: Context,
        errorCode: Int,
        errorMsgText: String,
        originalErrorMsg: String,
        listener: ErrorActionListener
    ) {
        AppLogger.logMessage("显示错误弹窗 - code: ", errorCode, ", msg: ", errorMsgText, TAG)

        // Exact code matches win, and keyword checks run only for other codes, including -1. For
        // example, {"code":500,"msg":"未检测到人脸"} skips both exact cases and contains no 违规, but its
        // raw string contains 未检测到人脸, so the no-face dialog is shown.
        when (errorCode) {
            // 1. 照片违规
            ErrorCode.IMAGE_VIOLATION -> {
                showPhotoViolationDialog(context, listener)
                // Each dialog branch returns, so the toast fallback below runs only when nothing
                // matched.
                return
            }

            // 2. 未检测到人脸
            ErrorCode.NO_FACE_DETECTED -> {
                showNoFaceDetectedDialog(context, listener)
                return
            }

            // 3. 其他错误：根据关键词判断
            else -> {
                // 3.1 检测照片违规（服务器返回的错误消息）
                if (errorMsgText.contains("违规") ||
                    originalErrorMsg.contains("违规")) {
                    LogUtils.d(TAG, "错误消息中包含'违规'字样，显示照片违规对话框")
                    showPhotoViolationDialog(context, listener)
                    return
                }

                // 3.2 检测未检测到人脸
                if (originalErrorMsg.contains("未检测到人脸") ||
                    originalErrorMsg.contains("人脸检测失败") ||
                    originalErrorMsg.contains("no face") ||
                    originalErrorMsg.contains("face not found") ||
                    originalErrorMsg.contains(ErrorCode.NO_FACE_DETECTED.toString())) {
                    // These phrases are matched case-sensitively and against the raw string only.
                    // The number check catches the no-face code when it appears in the text but
                    // not in the code field.
                    showNoFaceDetectedDialog(context, listener)
                    return
                }
            }
        }

        // 兜底方案：显示Toast
        LogUtils.d(TAG, "未匹配到弹窗类型，显示Toast: $errorMsgText")
        // An empty message is replaced by fixed text so the toast is never blank.
        ToastUtil.show(context, errorMsgText.ifEmpty { "操作失败" })
    }

    /**
     * 显示未检测到人脸错误弹窗
     *
     * @param context Context
     * @param listener 错误操作回调
     */
    private fun showNoFaceDetectedDialog(context: Context, listener: ErrorActionListener) {
        // Forwarding is needed because ErrorDialog takes its own listener type. onClose is
        // forwarded too and reaches the interface's empty default unless the caller overrides it.
        LogUtils.d(TAG, "显示未检测到人脸错误对话框")
        ErrorDialogUtils.showNoFaceDetectedError(
            context,
            object : ErrorDialog.OnErrorActionListener {
                override fun onTakePhoto() {
                    listener.onTakePhoto()
                }

                override fun onPickImage() {
                    listener.onPickImage()
                }

                override fun onClose() {
                    listener.onClose()
                }
            }
        )
    }

    /**
     * 显示照片违规错误弹窗
     *
     * @param context Context
     * @param listener 错误操作回调
     */
    private fun showPhotoViolationDialog(context: Context, listener: ErrorActionListener) {
        LogUtils.d(TAG, "显示照片违规错误对话框")
        // Uses the same forwarding adapter as the no-face dialog, but opens ErrorDialog directly
        // with the IMAGE_VIOLATION type.
        ErrorDialog.show(
            context,
            ErrorDialog.ErrorType.IMAGE_VIOLATION,
            object : ErrorDialog.OnErrorActionListener {
                override fun onTakePhoto() {
                    listener.onTakePhoto()
                }

                override fun onPickImage() {
                    listener.onPickImage()
                }

                override fun onClose() {
                    listener.onClose()
                }
            }
        )
    }
}
