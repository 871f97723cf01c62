package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 付费弹窗配置集合
 * viewType: 0=审核模式；pops按位置（after、me等）取配置
 */
data class SzkjGoodsPayPopRespMapVO(
    val viewType: Int? = null,
    val pops: Map<String, SzkjGoodsPayPopRespVO>? = null
) : Serializable
