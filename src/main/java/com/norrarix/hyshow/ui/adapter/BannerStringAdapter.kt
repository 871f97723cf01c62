/*
 * Banner adapter whose items are plain image URLs, each handed to GlideUtil.load for an ImageView
 * that fills the page.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norrarix.hyshow.utils.GlideUtil
import com.youth.banner.adapter.BannerAdapter

/**
 * 结果图轮播适配器：每页一张图片地址，点击回调 (地址, 真实位置)
 */
class BannerStringAdapter(
    urls: List<String>,
    private val onClick: (String, Int) -> Unit
) : BannerAdapter<String, BannerStringAdapter.ImageHolder>(urls) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // FIT_CENTER scales the whole image down to fit, leaving blank bands when the aspect
        // ratios differ.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        GlideUtil.load(holder.imageView.context, data, holder.imageView)
        // Set on every bind, so a recycled holder reports the URL and position it was last bound
        // to.
        holder.imageView.setOnClickListener { onClick(data, position) }
    }

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
