package com.norrarix.hyshow.model

import java.io.Serializable

/**
 * 当前登录用户资料
 */
data class UserInfo(
    val id: Long? = null,
    val phone: String? = null,
    val nickname: String? = null
) : Serializable
