/*
 * Checks how handlePayResult turns an Alipay result map into exactly one PaymentCallback call, and
 * how handlePayError reports an exception. Each call is recorded as a short string, so one
 * assertEquals covers both the method chosen and its arguments.
 */
package com.norrarix.hyshow.payment

import org.junit.Assert.assertEquals
import org.junit.Test

/** 支付宝 resultStatus → PaymentCallback 的分发 */
class PayResultTest {

    private class Recorder : PaymentCallback {
        var last = ""
        override fun onSuccess(result: String) { last = "success:$result" }
        override fun onCancel() { last = "cancel" }
        override fun onFailure(code: String, message: String) { last = "failure:$code:$message" }
        override fun onPending(code: String, message: String) { last = "pending:$code:$message" }
    }

    /**
     * A fresh Recorder per call, so last shows only the callback made for that map; an empty
     * string would mean no callback ran.
     */
    private fun outcome(result: Map<String, String>?) = Recorder().also { handlePayResult(result, it) }.last

    @Test
    fun mapsEachStatusToOneCallback() {
        assertEquals("success:{\"trade\":1}", outcome(mapOf("resultStatus" to "9000", "result" to "{\"trade\":1}")))
        assertEquals("cancel", outcome(mapOf("resultStatus" to "6001")))
        assertEquals("pending:8000:支付结果确认中", outcome(mapOf("resultStatus" to "8000")))
        // These pairs pin the rules. The memo replaces the default message for 6004 and the
        // unknown 7001. An empty memo falls back to the default, as with 4000, and 5000 keeps its
        // own message even with memo x. A null map reports code -1.
        assertEquals("pending:6004:处理中", outcome(mapOf("resultStatus" to "6004", "memo" to "处理中")))
        assertEquals("failure:6002:网络连接出错", outcome(mapOf("resultStatus" to "6002")))
        assertEquals("failure:4000:订单支付失败", outcome(mapOf("resultStatus" to "4000", "memo" to "")))
        assertEquals("failure:5000:重复请求", outcome(mapOf("resultStatus" to "5000", "memo" to "x")))
        assertEquals("failure:7001:未知", outcome(mapOf("resultStatus" to "7001", "memo" to "未知")))
        assertEquals("failure:-1:支付结果为空", outcome(null))
    }

    @Test
    fun pendingFallsBackToFailureAndErrorsReportTheirMessage() {
        // This callback does not override onPending, so the 8000 assertion below shows that
        // pending falls back to onFailure with the same code and message.
        val plain = object : PaymentCallback {
            var last = ""
            override fun onSuccess(result: String) {}
            override fun onCancel() {}
            override fun onFailure(code: String, message: String) { last = "$code:$message" }
        }
        handlePayResult(mapOf("resultStatus" to "8000"), plain)
        assertEquals("8000:支付结果确认中", plain.last)
        // A thrown error is reported as code -1 with the exception's own message.
        handlePayError(plain, IllegalStateException("SDK 崩溃"))
        assertEquals("-1:SDK 崩溃", plain.last)
    }
}
