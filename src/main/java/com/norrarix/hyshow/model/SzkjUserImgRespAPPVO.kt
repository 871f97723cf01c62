package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 用户人脸库图片
 */
data class SzkjUserImgRespAPPVO(
    val id: Long? = null,
    val url: String? = null
) : Serializable
