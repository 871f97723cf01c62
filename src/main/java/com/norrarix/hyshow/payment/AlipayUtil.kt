/*
 * Runs an Alipay payment through the SDK's PayTask on the IO dispatcher and hands the outcome to a
 * PaymentCallback on the main thread. Both methods pass their string to payV2 and then call
 * handlePayResult; if anything throws, they log it and call handlePayError instead.
 * payWithOrderString differs only in also logging the raw result.
 */
package com.norrarix.hyshow.payment

import android.app.Activity

import com.alipay.sdk.app.PayTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付宝支付工具类
 * 使用支付宝官方SDK进行支付
 */
object AlipayUtil {
    
    /**
     * 调用支付宝支付
     * @param activity 当前Activity
     * @param orderInfo 订单信息字符串
     * @param callback 支付结果回调
     */
    suspend fun pay(
        activity: Activity,
        orderInfo: String,
        callback: PaymentCallback
    ) {
        // 在后台线程中调用支付宝SDK
        withContext(Dispatchers.IO) {
            try {
                // 使用支付宝官方SDK的PayTask
                val payTask = PayTask(activity)
                // payV2 blocks until the cashier flow ends, which is why it runs on
                // Dispatchers.IO; true asks the SDK to show its loading view.
                val result = payTask.payV2(orderInfo, true)
                
                // 在主线程中处理支付结果
                withContext(Dispatchers.Main) {
                    // Switching back to Main lets the callback touch views.
                    handlePayResult(result, callback)
                }
            } catch (e: Exception) {
                // Exceptions from either PayTask creation or payV2 end up here, so the caller
                // never sees them thrown.
                android.util.Log.e("AlipayUtil", "支付宝支付异常: ${e.message}")
                withContext(Dispatchers.Main) {
                    handlePayError(callback, e)
                }
            }
        }
    }
    
    /**
     * 直接使用订单字符串调用支付宝支付
     * @param activity 当前Activity
     * @param orderString 支付宝返回的完整order_string字符串
     * @param callback 支付结果回调
     */
    suspend fun payWithOrderString(
        activity: Activity,
        orderString: String,
        callback: PaymentCallback
    ) {
        // 在后台线程中调用支付宝SDK
        withContext(Dispatchers.IO) {
            try {
                // 使用支付宝官方SDK的PayTask，直接传入完整的order_string
                val payTask = PayTask(activity)
                val result = payTask.payV2(orderString, true)
                
                // Logs the raw result map before it is handed on.
                android.util.Log.d("AlipayUtil", "支付宝支付返回结果: $result")
                
                // 在主线程中处理支付结果
                withContext(Dispatchers.Main) {
                    handlePayResult(result, callback)
                }
            } catch (e: Exception) {
                android.util.Log.e("AlipayUtil", "支付宝支付异常: ${e.message}")
                withContext(Dispatchers.Main) {
                    handlePayError(callback, e)
                }
            }
        }
    }
}
