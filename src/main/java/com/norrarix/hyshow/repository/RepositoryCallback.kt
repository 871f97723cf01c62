/*
 * Reports success or failure; failures carry only a message string.
 */
package com.norrarix.hyshow.repository

/**
 * 数据查询回调：成功时 data 非空，失败时 error 为服务器消息
 */
interface RepositoryCallback<T> {
    fun onSuccess(data: T)
    fun onError(error: String)
}
