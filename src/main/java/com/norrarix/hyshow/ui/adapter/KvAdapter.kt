/*
 * Shows a strip of icon-and-title cells from a fixed list, with each cell one fifth as wide as the
 * RecyclerView, and reports taps by position only.
 */
package com.norrarix.hyshow.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvodex.xjps.R
import com.norrarix.hyshow.model.KvItem
import com.norrarix.hyshow.utils.GlideUtil

class KvAdapter(
    private val list: List<KvItem>,
    private val onItemClick: ((position: Int) -> Unit)? = null
) : RecyclerView.Adapter<KvAdapter.KvViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KvViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_kv, parent, false)
        // 手动计算宽度（RecyclerView宽度的1/5）
        val params = view.layoutParams
        // The width comes from the parent's measured width. A 1080 px RecyclerView gives 216 px
        // cells, so five cells fill the visible row; integer division drops any remainder.
        params.width = parent.measuredWidth / 5
        view.layoutParams = params
        return KvViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: KvViewHolder, position: Int) {
        val item = list[position]
        // 加载图片（本地资源或网络图片）
        if (item.isNetworkImage) {
            Log.d("KvAdapter", "加载网络图片: ${item.iconUrl}, 标题: ${item.title}")
            GlideUtil.loadCircle(holder.ivIcon.context, item.iconUrl, holder.ivIcon)
        } else {
            Log.d("KvAdapter", "加载本地资源: ${item.iconRes}, 标题: ${item.title}")
            GlideUtil.loadCircle(holder.ivIcon.context, item.iconRes, holder.ivIcon)
        }
        // 设置标题
        holder.tvTitle.text = item.title

        // 点击回调
        holder.itemView.setOnClickListener {
            Log.d("KvAdapter", "点击金刚位: position=$position, title=${item.title}")
            onItemClick?.invoke(position)
        }
    }

    class KvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 绑定布局里的组件ID
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }
}
