package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 用户信息（积分与会员）
 * memberStatus: 1=会员；memberExpireTime: 会员到期时间（毫秒）
 */
data class SzkjUserRespAPPVO(
    val id: Long? = null,
    val phone: String? = null,
    val nickname: String? = null,
    val points: Int? = null,
    val memberStatus: Int? = null,
    val memberExpireTime: Long? = null
) : Serializable
