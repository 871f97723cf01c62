/*
 * Handles each response of the make-result polling on the UI thread. A processing status resets
 * the error count and leaves polling running. Success or failure stops polling, resets the count
 * and hides the creating mask, then either passes the result on or shows a failure toast. Request
 * errors raise the activity's shared error count, and polling stops only once that count reaches
 * MAX_QUERY_ERROR_COUNT. A null result or an unknown status changes nothing.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjMakeModuleRespAPPVO
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil

/** 制作结果查询回调 */
class MakeResultQueryCallback(private val activity: VestEightActivity) : BaseRepository.OnResponseListener<SzkjMakeModuleRespAPPVO> {
    override fun onSuccess(result: SzkjMakeModuleRespAPPVO?) {
        LogUtils.d(activity.TAG, "查询制作结果成功")
        
        if (result != null) {
            LogUtils.d(activity.TAG, "制作状态: ${result.status}, 结果: ${result.result}, 结果列表: ${result.resultList}")
            
            // 处理查询结果
            activity.runOnUiThread { handleQueryResult(result, activity) }
        } else {
            // A null result is not counted as an error and does not reset the count.
            LogUtils.w(activity.TAG, "查询结果为空")
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        LogUtils.e(activity.TAG, "查询制作结果失败: code=$code, errorMsg=$errorMsg")
        
        // 查询失败，增加错误计数
        activity.runOnUiThread { handleQueryError(activity) }
    }

    fun handleQueryError(activity: VestEightActivity) {
        activity.queryErrorCount++
        LogUtils.e(activity.TAG, "查询错误，错误计数: ${activity.queryErrorCount}/${activity.MAX_QUERY_ERROR_COUNT}")
        
        // If the limit were 3, the third error in a row would stop polling, but a processing reply
        // in between would set the count back to 0.
        if (activity.queryErrorCount >= activity.MAX_QUERY_ERROR_COUNT) {
            LogUtils.e(activity.TAG, "查询错误次数超过限制，停止轮询")
            activity.stopQueryingResult()
            activity.hideCreatingMask()
            ToastUtil.show(activity, "查询结果失败，请稍后重试")
        }
    }

    private fun handleQueryResult(result: SzkjMakeModuleRespAPPVO, activity: VestEightActivity) {
        when {
            // Only this branch keeps polling alive while also clearing the count, so only errors
            // in a row can reach the limit.
            result.isProcessing() -> {
                // 制作中，继续轮询
                LogUtils.d(activity.TAG, "制作仍在处理中，继续轮询")
                activity.queryErrorCount = 0  // 重置错误计数
            }
            
            result.isSuccess() -> {
                // 制作成功
                LogUtils.d(activity.TAG, "制作成功，停止轮询")
                activity.stopQueryingResult()
                activity.queryErrorCount = 0  // 重置错误计数
                activity.hideCreatingMask()
                activity.handleMakeSuccess(result)
            }
            
            result.isFailed() -> {
                // 制作失败
                LogUtils.d(activity.TAG, "制作失败，停止轮询")
                activity.stopQueryingResult()
                activity.queryErrorCount = 0  // 重置错误计数
                activity.hideCreatingMask()
                ToastUtil.show(activity, "制作失败")
            }
            
            else -> {
                // 未知状态
                LogUtils.w(activity.TAG, "未知制作状态: ${result.status}")
            }
        }
    }
}
