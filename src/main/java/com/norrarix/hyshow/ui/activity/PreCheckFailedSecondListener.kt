/*
 * Behaves exactly like PreCheckFailedFirstListener. The main action calls handleAddImage for the
 * album, the secondary action calls handleTakePhoto for the camera, and the close button only
 * writes a debug log.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.ui.dialog.ErrorDialog
import com.norrarix.hyshow.utils.LogUtils

/**
 * 预检查失败对话框监听器
 */
class PreCheckFailedSecondListener(
    private val activity: VestEightActivity
) : ErrorDialog.OnErrorDialogClickListener {

    override fun onMainActionClick() {
        LogUtils.d(activity.TAG, "用户选择相册选择")
        // 从相册选择
        activity.handleAddImage()
    }

    override fun onSecondaryActionClick() {
        LogUtils.d(activity.TAG, "用户选择去拍照")
        // 打开相机拍照
        activity.handleTakePhoto()
    }

    override fun onCloseClick() {
        LogUtils.d(activity.TAG, "用户点击关闭按钮")
    }
}
