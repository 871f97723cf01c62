/*
 * Reports success or failure; failures carry only a message string.
 */
package com.norrarix.hyshow.repository

/**
 * 操作结果回调（提交制作等）：成功时 data 非空，失败时 error 为服务器消息
 */
interface OperationCallback<T> {
    fun onSuccess(data: T)
    fun onError(error: String)
}
