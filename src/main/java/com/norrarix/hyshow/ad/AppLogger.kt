/*
 * Builds one debug or error log line by joining a prefix, a value and optional middle or suffix
 * text, then passes it to LogUtils under the caller's tag. The overloads differ only in parameter
 * types and positions. None of them add separators, so any spacing or punctuation has to be part
 * of the prefix, middle or suffix strings.
 */
package com.norrarix.hyshow.ad

import com.norrarix.hyshow.utils.LogUtils

/**
 * 拼接一行日志并交给LogUtils输出
 */
object AppLogger {

    /**
     * A null value is written as the text "null", because Kotlin string concatenation converts
     * null that way; logError does the same with a null message.
     */
    fun logValue(prefix: String, value: Any?, tag: String) {
        LogUtils.d(tag, prefix + value)
    }

    fun logValue(prefix: String, value: Any?, suffix: String, tag: String) {
        LogUtils.d(tag, prefix + value + suffix)
    }

    fun logValueWithSuffix(prefix: String, value: Long, suffix: String, tag: String) {
        LogUtils.d(tag, prefix + value + suffix)
    }

    fun logLong(prefix: String, value: Long, tag: String) {
        LogUtils.d(tag, prefix + value)
    }

    fun logBoolean(prefix: String, value: Boolean, tag: String) {
        LogUtils.d(tag, prefix + value)
    }

    fun logError(prefix: String, message: String?, tag: String) {
        LogUtils.e(tag, prefix + message)
    }

    fun logProgress(prefix: String, progress: Int, middle: String, text: String, tag: String) {
        LogUtils.d(tag, prefix + progress + middle + text)
    }

    fun logMessage(prefix: String, code: Int, middle: String, msg: String, tag: String) {
        LogUtils.d(tag, prefix + code + middle + msg)
    }

    fun logLoadSummary(prefix: String, count1: Int, middle: String, count2: Int, tag: String) {
        LogUtils.d(tag, prefix + count1 + middle + count2)
    }

    fun logNoMoreData(prefix: String, id: Long, suffix: String, tag: String) {
        LogUtils.d(tag, prefix + id + suffix)
    }
}
