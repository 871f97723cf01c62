/*
 * Shows works from a list it does not own: it keeps the caller's list reference and binds each
 * work's image and name into item_work. Each bind attaches a new click listener built from the
 * adapter and that work.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvodex.xjps.R
import com.norrarix.hyshow.model.SzkjUserOpusRespAPPVO
import com.norrarix.hyshow.utils.GlideUtil

/**
 * 作品集适配器
 * 对应：item_work.xml；数据列表由页面持有，页面改动后自行通知刷新
 */
class WorkAdapter(
    private val works: List<SzkjUserOpusRespAPPVO>,
    private val onItemClick: (SzkjUserOpusRespAPPVO) -> Unit
) : RecyclerView.Adapter<WorkAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.ivCover)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_work, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the shared list live, so the list must not change between a mutation and its
        // matching notify call.
        val work = works[position]
        // 视频作品用封面，图片作品没有封面时直接用结果图
        GlideUtil.load(holder.itemView.context, work.cover ?: work.result, holder.ivCover)
        holder.tvName.text = work.name ?: ""
        holder.itemView.setOnClickListener(AdapterClickListener(this, work, 8))
    }

    override fun getItemCount(): Int = works.size

    companion object {
        /**
         * Lets code outside the adapter call its private onItemClick with a chosen work.
         */
        @JvmStatic
        fun onOpusItemClick(adapter: WorkAdapter, work: SzkjUserOpusRespAPPVO, view: View) {
            adapter.onItemClick(work)
        }
    }
}
