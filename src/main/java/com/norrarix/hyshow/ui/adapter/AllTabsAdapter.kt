/*
 * Grid adapter for a list of tab names in which one index is marked as selected; a tap reports its
 * position to onItemClick, and setSelectedIndex moves the mark and redraws every cell.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zenvodex.xjps.R

/**
 * “全部分类”覆盖层的网格适配器，选中项高亮，点击回调位置
 */
class AllTabsAdapter(
    private val tabNames: List<String>,
    private var selectedIndex: Int,
    private val onItemClick: (Int) -> Unit
) : BaseAdapter() {

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabNames.size

    override fun getItem(position: Int): Any = tabNames[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when one is given, so the text, the selected state and the click
        // listener are all set again on every call for the current position.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_tab_custom, parent, false)
        val tvTab: TextView = view.findViewById(R.id.tv_tab)
        tvTab.text = tabNames[position]
        tvTab.isSelected = position == selectedIndex
        view.setOnClickListener { onItemClick(position) }
        return view
    }
}
