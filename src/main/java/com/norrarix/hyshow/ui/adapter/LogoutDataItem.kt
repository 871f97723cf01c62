package com.norrarix.hyshow.ui.adapter

import androidx.annotation.DrawableRes

/**
 * 注销提示中的一项数据说明
 */
data class LogoutDataItem(@DrawableRes val iconResId: Int, val label: String)
