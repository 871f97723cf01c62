/*
 * Holds the application context given to init and reads the banner placement ID from string
 * resources; before init the banner ID is an empty string.
 */
package com.norrarix.hyshow.ad

import android.content.Context
import com.zenvodex.xjps.R

/** 广告位 ID，取自设置 res/values/config.xml；由 Application 启动时 init */
object AdPlacementIds {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** 横幅广告位 ID，空串表示不展示横幅 */
    fun getBanner(): String = appContext?.getString(R.string.ad_banner_placement_id) ?: ""
}
