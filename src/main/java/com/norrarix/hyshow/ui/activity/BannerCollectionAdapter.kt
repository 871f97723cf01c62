/*
 * Shows a list of banners in a RecyclerView, one row each with an image loaded via GlideUtil and a
 * title. Taps report the banner and its bound position through onBannerClick. updateData swaps in
 * a new list and redraws every row.
 */
package com.norrarix.hyshow.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvodex.xjps.R
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.utils.GlideUtil

/**
 * Banner列表适配器
 * 用于RecyclerView展示SzkjModuleBannerRespAPPVO数据
 */
class BannerCollectionAdapter(
    private var bannerList: List<SzkjModuleBannerRespAPPVO>,
    private val onBannerClick: (SzkjModuleBannerRespAPPVO, Int) -> Unit
) : RecyclerView.Adapter<BannerCollectionAdapter.BannerViewHolder>() {

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view lookups run once per holder, not once per bind.
         */
        private val ivBanner: ImageView = itemView.findViewById(R.id.iv_banner)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        /**
         * Every view and the click listener are set on each call, so a recycled holder keeps
         * nothing from the banner it showed before.
         */
        fun bind(banner: SzkjModuleBannerRespAPPVO, position: Int) {
            // 加载Banner图片
            if (!banner.url.isNullOrEmpty()) {
                GlideUtil.load(itemView.context, banner.url, ivBanner)
            } else {
                // An empty url clears the picture a recycled holder still shows.
                GlideUtil.clear(ivBanner)
            }

            // 设置标题
            tvTitle.text = banner.name ?: ""

            // 设置点击事件
            itemView.setOnClickListener {
                // The lambda captures this bind's banner and position and replaces the listener
                // from any earlier bind.
                onBannerClick(banner, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_banner_collection, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // position must be below bannerList.size, which getItemCount guarantees for normal binds.
        holder.bind(bannerList[position], position)
    }

    override fun getItemCount(): Int = bannerList.size

    /**
     * 更新列表数据
     */
    fun updateData(newBannerList: List<SzkjModuleBannerRespAPPVO>) {
        // The new list is held by reference and not copied.
        bannerList = newBannerList
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }
}
