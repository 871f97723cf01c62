/*
 * Adapter that owns its own template list. setData and clear replace everything and redraw, while
 * addData appends with a range insert. Each cell shows the cover through GlideUtil with the name
 * below it. Clicks go through ClickUtils, so taps inside its debounce window are dropped, and a
 * click reports the item with its current adapter position.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvodex.xjps.R
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.GlideUtil

/**
 * 首页模板网格适配器（两列瀑布流），contentType 为内容类型（如 "video"）
 */
class TemplateAdapter(
    private val onItemClick: (SzkjModuleRespAPPVO, Int) -> Unit,
    val contentType: String
) : RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder>() {

    private val items = mutableListOf<SzkjModuleRespAPPVO>()

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setData(list: List<SzkjModuleRespAPPVO>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<SzkjModuleRespAPPVO>) {
        // Appending 5 items to 10 reports an insert at positions 10 to 14.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false)
        return TemplateViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val item = items[position]
        GlideUtil.load(holder.itemView.context, item.cover, holder.ivCover)
        holder.tvName.text = item.name ?: ""
        ClickUtils.setOnClickListener(holder.itemView) {
            // The item is fixed when the cell is bound, but the position is read when the cell is
            // tapped, so it follows later inserts; it is RecyclerView.NO_POSITION (-1) while the
            // holder's position is unknown.
            onItemClick(item, holder.bindingAdapterPosition)
        }
    }

    class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }
}
