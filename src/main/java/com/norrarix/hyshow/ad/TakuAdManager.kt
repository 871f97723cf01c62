/*
 * Puts a single banner ad view into a container and starts loading it. Each call first removes
 * every existing ATBannerView in that container, so calling it again replaces the banner instead
 * of stacking a second one. This method does not check for an empty placement ID; the caller makes
 * that decision.
 */
package com.norrarix.hyshow.ad

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerView
import com.norrarix.hyshow.utils.LogUtils

/** Taku 广告管理：横幅广告 */
object TakuAdManager {
    private const val TAG = "TakuAdManager"

    enum class BannerPosition { TOP, BOTTOM }

    /** 在容器中展示横幅；容器中已有的横幅先移除，重复调用只保留一个 */
    fun showBannerAd(context: Context, adContainer: ViewGroup, placementId: String, position: BannerPosition = BannerPosition.BOTTOM) {
        // The loop walks backwards because removing a child shifts the indexes of later children.
        // A forward loop would skip the child that moves into the removed slot.
        for (i in adContainer.childCount - 1 downTo 0) {
            if (adContainer.getChildAt(i) is ATBannerView) adContainer.removeViewAt(i)
        }
        val bannerView = ATBannerView(context)
        bannerView.setPlacementId(placementId)
        val gravity = Gravity.CENTER_HORIZONTAL or if (position == BannerPosition.TOP) Gravity.TOP else Gravity.BOTTOM
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
        // A TOP banner becomes the first child and a BOTTOM banner the last. The gravity in the
        // FrameLayout params only takes effect when the container is a FrameLayout.
        if (position == BannerPosition.TOP) adContainer.addView(bannerView, 0, params) else adContainer.addView(bannerView, params)
        bannerView.loadAd()
        LogUtils.d(TAG, "横幅广告加载: $placementId, 位置: $position")
    }
}
