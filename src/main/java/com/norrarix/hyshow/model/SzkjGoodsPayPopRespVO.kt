package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 付费弹窗配置
 * necessarily: 1=硬卡；retention: 1=关闭时显示挽留弹窗
 */
data class SzkjGoodsPayPopRespVO(
    val necessarily: Int? = null,
    val goodsId: Long? = null,
    val title: String? = null,
    val image: String? = null,
    val retention: Int? = null
) : Serializable
