/*
 * Takes a banner click's image URL and position and does nothing with either.
 */
package com.norrarix.hyshow.ui.activity

/**
 * 轮播图点击监听器
 */
internal object BannerItemClickListener : (String, Int) -> Unit {
    override fun invoke(imageUrl: String, position: Int) {
        // 点击轮播图时不做处理
    }
}
