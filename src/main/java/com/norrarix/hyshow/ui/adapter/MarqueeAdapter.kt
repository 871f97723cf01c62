/*
 * Drives a scrolling text ticker by exposing five back-to-back copies of the given messages as
 * rows. Each row shows one message in a single TextView, and recycling adds nothing to the default
 * behaviour.
 */
package com.norrarix.hyshow.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvodex.xjps.R

/**
 * 跑马灯适配器
 * 显示滚动的文本消息列表
 */
class MarqueeAdapter(
    private val marqueeItems: List<String>
) : RecyclerView.Adapter<MarqueeAdapter.ViewHolder>() {

    /**
     * ViewHolder 类
     * 持有跑马灯文本项的视图引用
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMarqueeItem: TextView = itemView.findViewById(R.id.tvMarqueeItem)
    }

    // 将原始数据重复5次
    private val repeatedItems = marqueeItems + marqueeItems + marqueeItems + marqueeItems + marqueeItems

    init {
        Log.d("MarqueeAdapter", "Original items: ${marqueeItems.size}, Repeated items: ${repeatedItems.size}")
    }

    /**
     * 创建 ViewHolder
     * @param parent 父视图
     * @param viewType 视图类型
     * @return 新创建的 ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_marquee, parent, false)
        return ViewHolder(view)
    }

    /**
     * 绑定数据到 ViewHolder
     * @param holder ViewHolder 实例
     * @param position 数据位置
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Indexes the first copy by remainder. With 3 messages, position 7 gives 7 % 3 = 1, the
        // second message, which is the same value as repeatedItems[7]. An empty input gives zero
        // rows, so this modulo never runs with a zero divisor.
        val item = repeatedItems[position % marqueeItems.size]
        holder.tvMarqueeItem.text = item
        
        // Only the first three positions are logged, to limit log output.
        if (position < 3) {
            Log.d("MarqueeAdapter", "Binding position $position with text: $item")
        }
    }

    /**
     * 获取数据项数量
     * @return 数据项数量
     */
    override fun getItemCount(): Int {
        return repeatedItems.size
    }

    /**
     * 视图回收时调用
     * @param holder 被回收的 ViewHolder
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
    }
}
