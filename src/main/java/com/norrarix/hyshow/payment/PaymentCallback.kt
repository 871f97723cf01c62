/*
 * Turns the map returned by Alipay payV2 into one of the callback's four outcomes, using the map's
 * resultStatus. A callback that does not override onPending receives pending results through
 * onFailure. A null map and thrown exceptions both become onFailure with code "-1".
 */
package com.norrarix.hyshow.payment

/**
 * 支付宝支付结果回调（主线程）
 */
interface PaymentCallback {
    /** 9000：支付成功，result 为 SDK 返回的 result 字符串 */
    fun onSuccess(result: String)

    /** 6001：用户取消 */
    fun onCancel()

    /** 4000/5000/6002/其他状态或异常 */
    fun onFailure(code: String, message: String)

    /** 8000/6004：结果未知，应向服务器查询订单 */
    fun onPending(code: String, message: String) = onFailure(code, message)
}

/** 把 payV2 的结果按 resultStatus 分发给回调 */
fun handlePayResult(result: Map<String, String>?, callback: PaymentCallback) {
    if (result == null) {
        callback.onFailure("-1", "支付结果为空")
        return
    }
    val status = result["resultStatus"] ?: ""
    // A blank memo is treated as absent, so the fixed fallback text is used instead.
    val memo = result["memo"]?.takeIf { it.isNotEmpty() }
    // For example, 6002 with an empty memo gives onFailure("6002", "网络连接出错"). 5000 always uses its
    // fixed text and ignores the memo. A missing resultStatus becomes "" and goes to the else
    // branch.
    when (status) {
        "9000" -> callback.onSuccess(result["result"] ?: "")
        "6001" -> callback.onCancel()
        "8000", "6004" -> callback.onPending(status, memo ?: "支付结果确认中")
        "6002" -> callback.onFailure(status, memo ?: "网络连接出错")
        "4000" -> callback.onFailure(status, memo ?: "订单支付失败")
        "5000" -> callback.onFailure(status, "重复请求")
        else -> callback.onFailure(status, memo ?: "支付失败")
    }
}

fun handlePayError(callback: PaymentCallback, e: Exception) {
    callback.onFailure("-1", e.message ?: "支付异常")
}
