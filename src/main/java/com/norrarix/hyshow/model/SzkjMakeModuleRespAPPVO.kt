/*
 * Holds the make status of one request. The three helpers map the status codes documented above; a
 * null or unknown status makes all three return false.
 */
package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 制作提交/查询结果
 * status: 0、1、4=制作中 2=失败 3=成功
 */
data class SzkjMakeModuleRespAPPVO(
    val makeRequestId: String? = null,
    val status: Int? = null,
    val progress: Int? = null,
    val result: String? = null,
    val resultList: List<String>? = null,
    val failMsg: String = ""
) : Serializable {
    /**
     * For example, status 4 counts as processing, 3 as success and 2 as failed.
     */
    fun isProcessing(): Boolean = status == 0 || status == 1 || status == 4

    fun isSuccess(): Boolean = status == 3

    fun isFailed(): Boolean = status == 2
}
