/*
 * Banner adapter that shows each banner's url image in a full-size ImageView built in code, with
 * no layout file; a tap passes the banner, and the position the library gives onBindView, to
 * onClick.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.utils.GlideUtil
import com.youth.banner.adapter.BannerAdapter

/**
 * 首页顶部Banner适配器：整图显示，点击回调 (banner, 真实位置)
 */
class BannerSimpleAdapter(
    banners: List<SzkjModuleBannerRespAPPVO>,
    private val onClick: (SzkjModuleBannerRespAPPVO, Int) -> Unit
) : BannerAdapter<SzkjModuleBannerRespAPPVO, BannerSimpleAdapter.BannerViewHolder>(banners) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // CENTER_CROP fills the page and crops whatever overflows, unlike the FIT_CENTER used by
        // BannerStringAdapter.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: SzkjModuleBannerRespAPPVO, position: Int, size: Int) {
        GlideUtil.load(holder.imageView.context, data.url, holder.imageView)
        // The listener is replaced on every bind, so a recycled holder reports the banner it now
        // shows.
        holder.imageView.setOnClickListener { onClick(data, position) }
    }

    class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
