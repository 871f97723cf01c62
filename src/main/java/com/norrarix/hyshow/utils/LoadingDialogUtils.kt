package com.norrarix.hyshow.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.zenvodex.xjps.R
import java.lang.ref.WeakReference

object LoadingDialogUtils {
    private var dialogRef: WeakReference<Dialog>? = null
    private var ownerRef: WeakReference<Context>? = null

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    fun show(context: Context, message: String) = runOnMain {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return@runOnMain
        val current = dialogRef?.get()
        if (current != null && current.isShowing && ownerRef?.get() === context) {
            current.findViewById<TextView>(R.id.tvLoadingMessage)?.text = message
            return@runOnMain
        }
        dismissNow()
        val dialog = Dialog(context, R.style.TransparentDialog)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.tvLoadingMessage)?.text = message
        dialog.show()
        dialogRef = WeakReference(dialog)
        ownerRef = WeakReference(context)
    }

    fun updateMessage(message: String) = runOnMain {
        val dialog = dialogRef?.get() ?: return@runOnMain
        if (dialog.isShowing) dialog.findViewById<TextView>(R.id.tvLoadingMessage)?.text = message
    }

    fun dismiss() = runOnMain { dismissNow() }

    private fun dismissNow() {
        val dialog = dialogRef?.get()
        dialogRef = null
        try {
            if (dialog != null && dialog.isShowing) dialog.dismiss()
        } catch (e: Exception) {
            LogUtils.w("LoadingDialogUtils", "关闭加载弹窗失败: ${e.message}")
        }
    }
}
