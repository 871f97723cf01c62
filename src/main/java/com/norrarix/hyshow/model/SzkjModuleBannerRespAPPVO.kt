package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * Banner/金刚位
 * place: 1=顶部banner 2=金刚位；type: 1..4；relationParam为数字字符串
 */
data class SzkjModuleBannerRespAPPVO(
    val id: Long? = null,
    val name: String? = null,
    val url: String? = null,
    val icon: String? = null,
    val type: Int? = null,
    val place: Int? = null,
    val relationParam: String? = null
) : Serializable
