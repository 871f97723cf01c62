package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 用户作品（已完成的制作）
 * type同模板：2=视频
 */
data class SzkjUserOpusRespAPPVO(
    val id: Long? = null,
    val moduleId: Long? = null,
    val name: String? = null,
    val cover: String? = null,
    val result: String? = null,
    val resultList: List<String>? = null,
    val type: Long? = null,
    val status: Int? = null,
    val createTime: Long? = null
) : Serializable
