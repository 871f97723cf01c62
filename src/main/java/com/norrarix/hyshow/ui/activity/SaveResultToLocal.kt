/*
 * Saves each non-empty video URL in turn through OPPOCompatibilityUtils.saveVideoEnhanced and
 * counts the successes. It then switches to the main dispatcher to dismiss the loading dialog and
 * show one toast. The loop runs on whatever dispatcher the caller uses, and only the final UI step
 * is moved to Main, both on success and on an exception.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.OPPOCompatibilityUtils
import com.norrarix.hyshow.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存结果到本地相册
 * 逐个保存视频文件
 */
suspend fun saveResultToLocal(urlsToSave: List<String>, activity: VestEightActivity) {
    try {
        var savedCount = 0
        for (videoUrl in urlsToSave) {
            // Empty URLs are skipped and do not count as failures.
            if (videoUrl.isNotEmpty()) {
                val fileName = "HyShow_${System.currentTimeMillis()}.mp4"

                // 使用OPPO兼容性工具保存视频
                val success = OPPOCompatibilityUtils.saveVideoEnhanced(
                    activity,
                    videoUrl,
                    fileName
                )

                if (success) {
                    savedCount++
                }
            }
        }

        withContext(Dispatchers.Main) {
            LoadingDialogUtils.dismiss()
            // One success is enough for the success toast. With 3 URLs and 1 saved, it still shows
            // 保存成功. An empty list, or one with only empty URLs, leaves 0 and shows the failure
            // toast.
            if (savedCount > 0) {
                ToastUtil.show(activity, "保存成功")
            } else {
                ToastUtil.show(activity, "保存失败")
            }
        }
    } catch (e: Exception) {
        // Any exception stops the remaining URLs, and the successes counted so far are not
        // reported.
        LogUtils.e(activity.TAG, "保存失败", e)
        withContext(Dispatchers.Main) {
            LoadingDialogUtils.dismiss()
            ToastUtil.show(activity, "保存失败：${e.message}")
        }
    }
}
