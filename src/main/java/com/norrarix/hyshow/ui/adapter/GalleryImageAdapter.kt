/*
 * Shows image Uris as a list that may end in one extra footer item used for paging, with at most
 * one image selected by index. setData replaces the images and clears the selection, while addData
 * appends them after the current ones. The caller reports paging state through setHasMoreData and
 * setLoadingMore. Binding the footer while more data exists and no load is running sets
 * isLoadingMore and fires onLoadMore. The caller must later call setLoadingMore(false) so that the
 * next bind can ask for the next page. Tapping an image moves the selection and then reports the
 * Uri and position.
 */
package com.norrarix.hyshow.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zenvodex.xjps.R
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.GlideUtil

/**
 * 相册图片适配器
 */
class GalleryImageAdapter(
    private val onItemClick: ((Uri, Int) -> Unit)? = null,
    private val onLoadMore: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_LOAD_MORE = 1
    }
    
    private val imageList = mutableListOf<Uri>()
    /**
     * Guards against firing onLoadMore again each time the footer is rebound while a page is still
     * loading.
     */
    private var isLoadingMore = false
    /**
     * Decides whether the footer is counted at all; it starts true, so an empty adapter has one
     * item (the footer), and binding it asks for the first page.
     */
    private var hasMoreData = true
    /**
     * -1 means nothing is selected.
     */
    private var selectedPosition = -1
    
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        private val viewSelectedBorder: View = itemView.findViewById(R.id.view_selected_border)
        private val ivCheckmark: ImageView = itemView.findViewById(R.id.iv_checkmark)
        
        /**
         * Selected images show the border and checkmark at full opacity, and all others are dimmed
         * to 0.7. Both branches set every property because holders are recycled.
         */
        fun bind(imageUri: Uri, isSelected: Boolean) {
            GlideUtil.load(itemView.context, imageUri.toString(), ivImage)
            
            // 设置选中状态
            if (isSelected) {
                viewSelectedBorder.visibility = View.VISIBLE
                ivCheckmark.visibility = View.VISIBLE
                ivImage.alpha = 1.0f
            } else {
                viewSelectedBorder.visibility = View.GONE
                ivCheckmark.visibility = View.GONE
                ivImage.alpha = 0.7f
            }
        }
    }
    
    inner class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun showLoading() {
            itemView.visibility = View.VISIBLE
        }
        
        fun hideLoading() {
            itemView.visibility = View.GONE
        }
    }
    
    /**
     * The selection is reset because old indices would point into the replaced list.
     */
    fun setData(list: List<Uri>) {
        imageList.clear()
        imageList.addAll(list)
        selectedPosition = -1
        notifyDataSetChanged()
    }
    
    /**
     * The new range starts at the old size. For example, 20 images plus 10 new ones notifies
     * positions 20 to 29 and pushes the footer to 30.
     */
    fun addData(list: List<Uri>) {
        val startPosition = imageList.size
        imageList.addAll(list)
        notifyItemRangeInserted(startPosition, list.size)
    }
    
    /**
     * The flag is updated before notifying because itemCount depends on it, and nothing is
     * notified when the value is unchanged.
     */
    fun setHasMoreData(hasMore: Boolean) {
        val oldHasMore = hasMoreData
        hasMoreData = hasMore
        if (oldHasMore != hasMore) {
            if (hasMore) {
                // 加载更多项位于列表末尾
                notifyItemInserted(itemCount - 1)
            } else {
                // With the flag now false, itemCount equals imageList.size, which is the index the
                // footer held. For example, with 30 images the footer at 30 is removed.
                notifyItemRemoved(itemCount)
            }
        }
    }
    
    /**
     * Rebinds the footer so onBindViewHolder re-checks the flags; passing false lets the next
     * footer bind trigger onLoadMore again.
     */
    fun setLoadingMore(loading: Boolean) {
        isLoadingMore = loading
        if (hasMoreData) {
            notifyItemChanged(itemCount - 1)
        }
    }
    
    /**
     * Only the last position, and only while more data exists, is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && hasMoreData) {
            TYPE_LOAD_MORE
        } else {
            TYPE_IMAGE
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_gallery_image, parent, false)
                ImageViewHolder(view)
            }
            TYPE_LOAD_MORE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_load_more, parent, false)
                LoadMoreViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageViewHolder -> {
                if (position < imageList.size) {
                    val imageUri = imageList[position]
                    holder.bind(imageUri, selectedPosition == position)

                    // The listener captures the position at bind time, updates the highlight
                    // first, then calls back with the matching Uri.
                    ClickUtils.setOnClickListener(holder.itemView) {
                        setSelectedPosition(position)
                        onItemClick?.invoke(imageUri, position)
                    }
                }
            }
            is LoadMoreViewHolder -> {
                if (hasMoreData && !isLoadingMore) {
                    holder.showLoading()
                    isLoadingMore = true
                    onLoadMore?.invoke()
                } else if (!hasMoreData) {
                    holder.hideLoading()
                }
            }
        }
    }
    
    /**
     * For example, 12 images with more data gives 13 items, and without more data gives 12.
     */
    override fun getItemCount(): Int {
        return imageList.size + if (hasMoreData) 1 else 0
    }
    
    /**
     * Refreshes both the previously and newly selected rows; out-of-range values such as -1 just
     * clear the highlight without a refresh.
     */
    fun setSelectedPosition(position: Int) {
        val oldSelected = selectedPosition
        selectedPosition = position
        if (oldSelected >= 0 && oldSelected < imageList.size) {
            notifyItemChanged(oldSelected)
        }
        if (selectedPosition >= 0 && selectedPosition < imageList.size) {
            notifyItemChanged(selectedPosition)
        }
    }
    
    /**
     * Returns null when nothing is selected or the index no longer fits the list.
     */
    fun getSelectedImageUri(): Uri? {
        return if (selectedPosition >= 0 && selectedPosition < imageList.size) {
            imageList[selectedPosition]
        } else {
            null
        }
    }
    
    /**
     * Returns the live backing list, so it reflects later setData and addData calls.
     */
    fun getImageList(): List<Uri> {
        return imageList
    }
}
