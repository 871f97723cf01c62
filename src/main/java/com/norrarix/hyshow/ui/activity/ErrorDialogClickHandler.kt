/*
 * Routes the error dialog's buttons: the main button starts adding an image, the secondary one
 * takes a photo, and close only logs.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.ui.dialog.ErrorDialog
import com.norrarix.hyshow.utils.LogUtils

/** ErrorDialog 按钮点击监听器 */
class ErrorDialogClickHandler(private val activity: VestEightActivity) : ErrorDialog.OnErrorDialogClickListener {
    override fun onMainActionClick() {
        activity.handleAddImage()
    }

    override fun onSecondaryActionClick() {
        LogUtils.d(activity.TAG, "用户选择去拍照")
        activity.handleTakePhoto()
    }

    override fun onCloseClick() {
        LogUtils.d(activity.TAG, "用户点击关闭按钮")
    }
}
