/*
 * Shows a horizontal row of module cards. Each card has a cover, a favourite toggle and a
 * selection highlight. Callers fill the list with setData or addData, and mark one card by setting
 * selectedModuleId, whose setter refreshes only the rows holding the old and new ids. Binding
 * reads the shared dataList and selectedModuleId. A favourite tap flips the item's state at once
 * and sends it through PublicRepository; if the call reports an error, the earlier state is put
 * back. A card tap goes out through onItemClick with the item and its bound position.
 */
package com.norrarix.hyshow.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zenvodex.xjps.R
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.GlideUtil
import com.norrarix.hyshow.utils.LogUtils
import com.google.android.material.imageview.ShapeableImageView

/**
 * 横滑模板适配器
 * 对应：item_template_horizontal.xml
 */
class HorizontalTemplateAdapter(
    private val onItemClick: ((item: SzkjModuleRespAPPVO, position: Int) -> Unit)? = null
) : RecyclerView.Adapter<HorizontalTemplateAdapter.TemplateViewHolder>() {

    /**
     * Backing list owned by the adapter. setData and addData add the caller's elements to it, and
     * the caller's list object itself is not kept.
     */
    private val dataList = ArrayList<SzkjModuleRespAPPVO>()

    // 记录当前选中的模板ID用于显示选中状态
    var selectedModuleId: Long? = null
        set(value) {
            // Rows are found by id, not by position. For example, moving from id 3 to id 7
            // notifies the rows holding 3 and 7, and each row rebinds by comparing item.id with
            // the new value. An id that is not in dataList triggers no refresh, and setting null
            // only clears the old highlight.
            val oldId = field
            field = value
            // 刷新旧的和新的项
            if (oldId != null) {
                val oldIndex = dataList.indexOfFirst { it.id == oldId }
                if (oldIndex >= 0) notifyItemChanged(oldIndex)
            }
            if (value != null) {
                val newIndex = dataList.indexOfFirst { it.id == value }
                if (newIndex >= 0) notifyItemChanged(newIndex)
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_template_horizontal, parent, false)
        return TemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        // The guard stops a stale position from indexing past the end of the list.
        if (position < dataList.size) {
            holder.bind(dataList[position], position)
        }
    }

    override fun getItemCount(): Int = dataList.size

    fun setData(list: List<SzkjModuleRespAPPVO>) {
        Log.d("HorizontalTemplateAdapter", "setData被调用，数据数量: ${list.size}")
        dataList.clear()
        dataList.addAll(list)
        // Full refresh, since every row may have changed. selectedModuleId is kept and matches the
        // new items by id.
        notifyDataSetChanged()
        Log.d("HorizontalTemplateAdapter", "数据设置完成，当前itemCount: $itemCount")
    }

    fun addData(list: List<SzkjModuleRespAPPVO>) {
        val start = dataList.size
        dataList.addAll(list)
        // New items go at the end, so only that range is announced. With 10 rows and 5 new ones,
        // rows 10 to 14 are inserted and the earlier rows keep their positions. An empty list
        // announces a zero-length range.
        notifyItemRangeInserted(start, list.size)
    }

    inner class TemplateViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        // 封面
        private val ivCover: ShapeableImageView = itemView.findViewById(R.id.iv_cover)
        // 收藏图标
        private val ivFavorite: ImageView = itemView.findViewById(R.id.iv_favorite)
        // 选中状态指示器
        private val flSelectedIndicator: FrameLayout = itemView.findViewById(R.id.fl_selected_indicator)
        // 选中边框
        private val viewSelectedBorder: View = itemView.findViewById(R.id.view_selected_border)

        /**
         * Runs on every bind, including for reused holders, so each visual state is set in both
         * branches to clear whatever a previous item left behind.
         */
        fun bind(item: SzkjModuleRespAPPVO, position: Int) {
            // 1. 加载封面（无封面时显示默认图）
            if (item.cover.isNullOrEmpty()) {
                // 显示默认头像
                ivCover.setImageResource(R.drawable.ic_avatar_default)
            } else {
                GlideUtil.load(itemView.context, item.cover, ivCover)
            }

            // 2. 更新收藏图标状态
            updateFavoriteIcon(item.isSelected)

            // 3. 检查并显示选中状态
            updateSelectedState(item.id == selectedModuleId)

            // 4. 点击事件
            // 收藏点击：切换收藏状态并调用接口
            ClickUtils.setOnClickListener(ivFavorite) {
                // The icon changes before the request returns, so the tap shows at once. The new
                // state is stored in select as 1 or 0.
                val newSelectedState = !item.isSelected
                item.select = if (newSelectedState) 1L else 0L
                updateFavoriteIcon(newSelectedState)

                LogUtils.d("HorizontalTemplateAdapter", "收藏状态改变: ${item.name}, 收藏: $newSelectedState")

                // 调用接口提交收藏状态
                val publicRepository = PublicRepository()
                if (newSelectedState) {
                    // 添加收藏
                    publicRepository.addFavorite(item.id ?: 0L, object : BaseRepository.OnResponseListener<Int> {
                        override fun onSuccess(data: Int) {
                            Log.d("HorizontalTemplateAdapter", "添加收藏成功: $data")
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            Log.e("HorizontalTemplateAdapter", "添加收藏失败: $errorMsg")
                            // 如果失败，恢复之前的状态
                            item.select = if (!newSelectedState) 1L else 0L
                            updateFavoriteIcon(item.isSelected)
                        }
                    })
                } else {
                    // 取消收藏
                    publicRepository.removeFavorite(item.id ?: 0L, object : BaseRepository.OnResponseListener<Int> {
                        override fun onSuccess(data: Int) {
                            Log.d("HorizontalTemplateAdapter", "取消收藏成功: $data")
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            Log.e("HorizontalTemplateAdapter", "取消收藏失败: $errorMsg")
                            // 如果失败，恢复之前的状态
                            item.select = if (!newSelectedState) 1L else 0L
                            updateFavoriteIcon(item.isSelected)
                        }
                    })
                }
            }

            // 项目点击：回调给外部
            ClickUtils.setOnClickListener(itemView) {
                // position is the value captured at bind time, not one looked up at click time.
                onItemClick?.invoke(item, position)
            }
        }

        private fun updateFavoriteIcon(isFavorite: Boolean) {
            if (isFavorite) {
                ivFavorite.setImageResource(R.mipmap.item_like_sel)
            } else {
                ivFavorite.setImageResource(R.mipmap.item_like_nor)
            }
        }

        /**
         * 更新选中状态
         */
        private fun updateSelectedState(isSelected: Boolean) {
            // The indicator and the border always switch together. GONE also frees the space they
            // take.
            if (isSelected) {
                // 显示选中指示器和边框
                flSelectedIndicator.visibility = View.VISIBLE
                viewSelectedBorder.visibility = View.VISIBLE
            } else {
                // 隐藏选中指示器和边框
                flSelectedIndicator.visibility = View.GONE
                viewSelectedBorder.visibility = View.GONE
            }
        }
    }
}
