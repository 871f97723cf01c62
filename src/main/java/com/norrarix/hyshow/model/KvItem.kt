/*
 * An icon-and-title entry. The network URL wins whenever it is non-empty; otherwise the drawable
 * resource is used.
 */
package com.norrarix.hyshow.model

import androidx.annotation.DrawableRes
import java.io.Serializable

/**
 * 金刚位单项：网络图标优先，否则用本地资源
 */
data class KvItem(
    @DrawableRes val iconRes: Int = 0,
    val iconUrl: String = "",
    val title: String = ""
) : Serializable {
    val isNetworkImage: Boolean
        get() = iconUrl.isNotEmpty()
}
