/*
 * Full-screen error dialog whose title, message and button labels come from a fixed table for each
 * ErrorType. The back key and taps outside do not close it; the buttons and the close icon do.
 * show finds a live Activity behind the given context before it builds the dialog. Two listener
 * shapes are accepted: the raw three-button OnErrorDialogClickListener, or OnErrorActionListener,
 * which the overload maps to pick image, take photo and close.
 */
package com.norrarix.hyshow.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.norrarix.hyshow.utils.LogUtils
import com.zenvodex.xjps.R

/**
 * 错误提示弹窗：主按钮=相册选择，次按钮=去拍照，关闭=仅关闭。
 * 每个按钮都先关闭弹窗再回调（调用方不持有弹窗引用）。
 */
class ErrorDialog(
    context: Context,
    private val errorType: ErrorType,
    private val messageOverride: String?,
    private val listener: OnErrorDialogClickListener?
) : Dialog(context, R.style.TransparentDialog) {

    /**
     * These names must keep matching CreationPreCheckManager.ErrorType, which is converted to this
     * enum by name.
     */
    enum class ErrorType {
        NO_FACE_DETECTED, IMAGE_TOO_SMALL, IMAGE_VIOLATION, IMAGE_VALIDATION_ERROR, STORAGE_FULL, NETWORK_ERROR
    }

    interface OnErrorDialogClickListener {
        fun onMainActionClick()
        fun onSecondaryActionClick()
        fun onCloseClick()
    }

    interface OnErrorActionListener {
        fun onTakePhoto()
        fun onPickImage()
        fun onClose() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_error)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The window is stretched to the full screen with a transparent background, so only the
        // layout's own content is visible.
        window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
        setupDialogType()
    }

    private fun setupDialogType() {
        // 标题 / 默认消息 / 主按钮 / 次按钮（null = 隐藏）
        val texts = when (errorType) {
            ErrorType.NO_FACE_DETECTED -> arrayOf("未检测到人脸", "请选择一张五官清晰的正脸照片后重试", "相册选择", "去拍照")
            ErrorType.IMAGE_TOO_SMALL -> arrayOf("图片尺寸过小", "请选择一张清晰的照片后重试。图片最小边长需要超过300像素", "相册选择", "去拍照")
            ErrorType.IMAGE_VIOLATION -> arrayOf("照片涉嫌违规", "您所选择的照片涉嫌违规，请重新选择一张后重试", "重新选择", "去拍照")
            // The only row with no secondary label.
            ErrorType.IMAGE_VALIDATION_ERROR -> arrayOf("图片不符合要求", "请重新选择一张图片", "确定", null)
            ErrorType.STORAGE_FULL -> arrayOf("存储空间不足", "手机存储空间不足，请清理后重试", "去设置", "重试")
            ErrorType.NETWORK_ERROR -> arrayOf("网络连接异常", "网络连接异常，请检查网络后重试", "去设置", "重试")
        }
        findViewById<TextView>(R.id.tvTitle).text = texts[0]
        // A non-null messageOverride replaces the default message; only null falls back to the
        // table.
        findViewById<TextView>(R.id.tvMessage).text = messageOverride ?: texts[1]
        findViewById<TextView>(R.id.btnMainAction).apply {
            text = texts[2]
            setOnClickListener { dismiss(); listener?.onMainActionClick() }
        }
        findViewById<TextView>(R.id.btnSecondaryAction).apply {
            text = texts[3]
            // With no secondary label the button is hidden; its listener is still attached but
            // cannot be tapped.
            visibility = if (texts[3] == null) View.GONE else View.VISIBLE
            setOnClickListener { dismiss(); listener?.onSecondaryActionClick() }
        }
        findViewById<View>(R.id.ivClose).setOnClickListener { dismiss(); listener?.onCloseClick() }
    }

    companion object {
        private const val TAG = "ErrorDialog"

        fun show(context: Context, type: ErrorType, listener: OnErrorDialogClickListener? = null) =
            show(context, type, null, listener)

        fun show(context: Context, type: ErrorType, listener: OnErrorActionListener) =
            show(context, type, null, object : OnErrorDialogClickListener {
                override fun onMainActionClick() = listener.onPickImage()
                override fun onSecondaryActionClick() = listener.onTakePhoto()
                override fun onCloseClick() = listener.onClose()
            })

        fun show(context: Context, type: ErrorType, message: String?, listener: OnErrorDialogClickListener?): ErrorDialog? {
            var base: Context? = context
            // Unwraps ContextWrapper layers until it reaches an Activity: a ContextThemeWrapper
            // around an Activity yields that Activity, while a chain that ends in a base that is
            // not a wrapper stops with no Activity.
            while (base !is Activity && base is ContextWrapper) base = base.baseContext
            // Returns null and shows nothing when no Activity is found or it is finishing or
            // destroyed, so callers of any overload may get no callback at all.
            if (base !is Activity || base.isFinishing || base.isDestroyed) {
                LogUtils.w(TAG, "无可用的Activity，跳过显示错误弹窗: $type")
                return null
            }
            return ErrorDialog(base, type, message, listener).also { it.show() }
        }
    }
}
