/*
 * Turns make-result query responses into UI changes on CreationProgressActivity, always applied on
 * the main thread. onSuccess posts postSuccessUpdate. That method keeps waiting while the job is
 * processing, or stops polling on success or failure. onError posts handleQueryError. That method
 * stops at once on image-violation or no-face errors. Other errors are counted in the activity's
 * queryErrorCount, and the screen closes once MAX_QUERY_ERROR_COUNT is reached. That counter is
 * the state both paths share: processing, success and failure responses reset it, and ordinary
 * errors raise it.
 */
package com.norrarix.hyshow.ui.activity

import android.os.Handler
import android.os.Looper

import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjMakeModuleRespAPPVO
import com.norrarix.hyshow.utils.FaceErrorHandler
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil

/**
 * 查询制作结果监听器
 */
class QueryMakeResultListener(private val activity: CreationProgressActivity) : BaseRepository.OnResponseListener<SzkjMakeModuleRespAPPVO> {

    override fun onSuccess(result: SzkjMakeModuleRespAPPVO?) {
        LogUtils.d(activity.TAG, "查询制作结果成功")
        // A null result is only logged: polling is not stopped and queryErrorCount is unchanged.
        result?.let {
            LogUtils.d(activity.TAG, "制作状态: ${it.status}")
            LogUtils.d(activity.TAG, "制作结果: ${it.result}")
            LogUtils.d(activity.TAG, "结果列表: ${it.resultList}")

            // 使用runOnUiThread更新UI，确保在主线程中执行
            activity.runOnUiThread {
                postSuccessUpdate(it, activity)
            }
        } ?: run {
            LogUtils.w(activity.TAG, "查询结果为空")
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        LogUtils.e(activity.TAG, "查询制作结果失败: code=$code, errorMsg=$errorMsg")
        LogUtils.e(activity.TAG, "错误代码: $code")
        LogUtils.e(activity.TAG, "错误消息长度: ${errorMsg.length}")
        // These contains checks are diagnostics only and do not affect which branch
        // handleQueryError takes.
        LogUtils.e(activity.TAG, "错误消息包含'1008007001': ${errorMsg.contains("1008007001")}")
        LogUtils.e(activity.TAG, "错误消息包含'1008007004': ${errorMsg.contains("1008007004")}")
        LogUtils.e(activity.TAG, "错误消息包含'未检测到人脸': ${errorMsg.contains("未检测到人脸")}")
        LogUtils.e(activity.TAG, "错误消息包含'照片未检测到人脸': ${errorMsg.contains("照片未检测到人脸")}")
        LogUtils.e(activity.TAG, "错误消息包含'违规': ${errorMsg.contains("违规")}")

        // 使用runOnUiThread更新UI，确保在主线程中执行
        activity.runOnUiThread {
            handleQueryError(code, activity, errorMsg)
        }
    }

    companion object {
        /**
         * 处理查询成功后的UI更新（成功/失败/处理中）
         */
        fun postSuccessUpdate(result: SzkjMakeModuleRespAPPVO, activity: CreationProgressActivity) {
            // Checks run in order processing, success, failure, so a result answering true to more
            // than one takes the first branch.
            if (result.isProcessing()) {
                LogUtils.d(activity.TAG, "制作仍在处理中，继续轮询")
                // Resetting here makes the limit count only consecutive errors: two errors, a
                // processing reply, then an error leaves the count at 1.
                activity.queryErrorCount = 0
                activity.updateCreationProgress("制作处理中，请稍候...")
            } else if (result.isSuccess()) {
                LogUtils.d(activity.TAG, "制作成功，停止轮询")
                activity.stopQueryingResult()
                activity.queryErrorCount = 0
                activity.setProgressComplete()
                activity.handleMakeSuccess(result)
            } else if (result.isFailed()) {
                LogUtils.d(activity.TAG, "制作失败，停止轮询")
                activity.stopQueryingResult()
                activity.queryErrorCount = 0
                activity.hideProgressBar()
                activity.handleMakeFailure("制作失败")
            } else {
                // An unknown status neither stops polling nor resets queryErrorCount.
                LogUtils.w(activity.TAG, "未知制作状态: ${result.status}")
                activity.updateCreationProgress("制作状态未知，继续等待...")
            }
        }

        /**
         * 处理查询制作结果的错误
         * @param code 错误码
         * @param activity CreationProgressActivity 实例
         * @param errorMsg 错误消息
         */
        fun handleQueryError(code: Int, activity: CreationProgressActivity, errorMsg: String) {
            // Because || stops at the first true, checkAndHandlePhotoViolationError is only called
            // when code is not IMAGE_VIOLATION.
            if (code == FaceErrorHandler.ErrorCode.IMAGE_VIOLATION || activity.checkAndHandlePhotoViolationError(code, errorMsg)) {
                activity.stopQueryingResult()
                activity.hideProgressBar()
            } else if (code == FaceErrorHandler.ErrorCode.NO_FACE_DETECTED || activity.checkAndHandleNoFaceError(errorMsg)) {
                activity.stopQueryingResult()
                activity.hideProgressBar()
                // The no-face path closes the screen immediately, with no delay, and then shows
                // the message.
                activity.finish()
                ToastUtil.show(activity, errorMsg)
            } else {
                // The count rises before the comparison, so with a limit of 3, errors one and two
                // only toast and the third stops polling.
                activity.queryErrorCount++
                LogUtils.e(activity.TAG, "查询错误，错误计数: ${activity.queryErrorCount}/${activity.MAX_QUERY_ERROR_COUNT}")
                if (activity.queryErrorCount >= activity.MAX_QUERY_ERROR_COUNT) {
                    LogUtils.e(activity.TAG, "查询错误次数超过限制，停止轮询并退出界面")
                    activity.stopQueryingResult()
                    activity.hideProgressBar()
                    activity.enableSystemBackGesture()
                    ToastUtil.show(activity, errorMsg)
                    // The screen stays up for one second after the toast. The check skips finish
                    // if the activity is already closing or destroyed by then.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            LogUtils.d(activity.TAG, "查询错误过多，退出制作界面")
                            activity.finish()
                        }
                    }, 1000)
                } else {
                    LogUtils.d(activity.TAG, "错误次数未超过限制，继续轮询")
                    // Polling is not touched here, so the next query still runs.
                    ToastUtil.show(activity, errorMsg)
                }
            }
        }
    }
}
