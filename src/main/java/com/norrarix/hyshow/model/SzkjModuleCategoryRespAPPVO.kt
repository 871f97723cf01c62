package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 分类（一级为tab，二级为分类）
 */
data class SzkjModuleCategoryRespAPPVO(
    val id: Long? = null,
    val name: String? = null,
    val parentId: Long? = null,
    val sort: Int? = null
) : Serializable
