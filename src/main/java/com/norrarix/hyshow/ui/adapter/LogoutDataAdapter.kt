/*
 * Lists up to four fixed icon-and-label entries, with a switchable horizontal or vertical row
 * layout. isVerticalLayout also serves as the view type, and setItemCount chooses how many of the
 * leading entries are shown, three by default.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvodex.xjps.R

/**
 * 注销界面数据适配器
 */
class LogoutDataAdapter : RecyclerView.Adapter<LogoutDataAdapter.ViewHolder>() {

    // 是否使用垂直布局
    var isVerticalLayout: Boolean = false
        set(value) {
            field = value
            // Rebinds every row. The flag is also the view type, so rows shown with the other
            // layout get new holders from onCreateViewHolder.
            notifyDataSetChanged()
        }

    /**
     * View type 0 is horizontal and 1 is vertical. onCreateViewHolder reads the flag directly, and
     * this agrees with viewType because both come from the same field.
     */
    override fun getItemViewType(position: Int): Int = if (isVerticalLayout) 1 else 0

    // 原始的4个数据项
    private val allDataItems = listOf(
        LogoutDataItem(R.mipmap.icon_face_out, "人脸信息"),
        LogoutDataItem(R.mipmap.icon_work_out, "作品集"),
        LogoutDataItem(R.mipmap.icon_vip_out, "会员状态"),
        LogoutDataItem(R.mipmap.icon_coin_out, "积分清零")
    )

    // 当前显示的数据项
    private var dataItems = allDataItems.take(3)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 根据配置选择布局文件
        val layoutResId = if (isVerticalLayout) {
            R.layout.item_logout_data_vertical
        } else {
            R.layout.item_logout_data
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutResId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataItems[position])
    }

    override fun getItemCount(): Int = dataItems.size

    /**
     * 设置显示的数据项数量
     * @param count 显示数量
     */
    fun setItemCount(count: Int) {
        // take clamps the count: 5 shows all four entries and 0 shows none. A negative count makes
        // take throw IllegalArgumentException.
        dataItems = allDataItems.take(count)
        notifyDataSetChanged()
    }

    /**
     * One holder class serves both layouts, so each row layout must provide ivIcon and tvLabel.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val tvLabel: TextView = itemView.findViewById(R.id.tvLabel)

        fun bind(item: LogoutDataItem) {
            ivIcon.setImageResource(item.iconResId)
            tvLabel.text = item.label
        }
    }
}
