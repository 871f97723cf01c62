/*
 * Binds a fixed list of membership options into cards whose width is set from the screen width.
 * One selected index, starting at the first card, decides whether a card gets the pink selected
 * styling or the dark normal styling. Tapping a card moves the selection, which refreshes the old
 * and new cards, then passes the position and option to onOptionSelected. The list is fixed at
 * construction, so getSelectedOption and getSelectedPosition read state only changed by taps or
 * setSelectedPosition.
 */
package com.norrarix.hyshow.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvodex.xjps.R
import com.norrarix.hyshow.ui.activity.MembershipActivity

/**
 * 横向排列的会员选项适配器
 */
class HorizontalMembershipAdapter(
    private val options: List<MembershipActivity.MembershipOption>,
    private val onOptionSelected: ((Int, MembershipActivity.MembershipOption) -> Unit)? = null,
) : RecyclerView.Adapter<HorizontalMembershipAdapter.ViewHolder>() {
    
    /**
     * Defaults to 0, so the first option is preselected whenever the list is non-empty.
     */
    private var selectedPosition = 0
    
    /**
     * Looks up every child view once per holder so binding only sets properties.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardContainer: View = itemView.findViewById(R.id.cardContainer)
        val layoutTop: View = itemView.findViewById(R.id.layoutTop)
        val layoutBottom: View = itemView.findViewById(R.id.layoutBottom)
        val tvPopularTag: TextView = itemView.findViewById(R.id.tvPopularTag)
        val tvMembershipType: TextView = itemView.findViewById(R.id.tvMembershipType)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tvFirstWeek: TextView = itemView.findViewById(R.id.tvFirstWeek)
        val tvPriceDetail: TextView = itemView.findViewById(R.id.tvPriceDetail)
        val tvSpecialNote: TextView = itemView.findViewById(R.id.tvSpecialNote)
        val goodsHot:ImageView = itemView.findViewById(R.id.goodsHot)
        val layoutPointsTag: View = itemView.findViewById(R.id.layoutPointsTag)
        val tvPointsText: TextView = itemView.findViewById(R.id.tvPointsText)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_membership_option_horizontal, parent, false)
        return ViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both selection branches set all backgrounds and text colours because recycled holders
        // keep the previous card's styling.
        val option = options[position]

        // 设置选中状态背景
        if (position == selectedPosition) {
            // 选中状态：使用组合背景
            holder.cardContainer.setBackgroundResource(R.drawable.bg_membership_selected_combined)
            holder.layoutTop.setBackgroundResource(R.drawable.bg_membership_horizontal_top_pink)
            holder.layoutBottom.setBackgroundResource(R.drawable.bg_membership_card_normal_r_v)
            // 修改文字颜色为深色
            holder.tvMembershipType.setTextColor(holder.itemView.context.getColor(android.R.color.black))
            holder.tvPopularTag.setTextColor(holder.itemView.context.getColor(android.R.color.black))
        } else {
            // 未选中状态
            holder.cardContainer.setBackgroundResource(R.drawable.bg_membership_vertical_normal)
            holder.layoutTop.setBackgroundResource(android.R.color.transparent)
            holder.layoutBottom.setBackgroundResource(R.drawable.bg_membership_horizontal_bottom_dark)
            // 修改文字颜色为白色
            holder.tvMembershipType.setTextColor(holder.itemView.context.getColor(android.R.color.white))
            holder.tvPopularTag.setTextColor(holder.itemView.context.getColor(android.R.color.white))
        }

        // 设置会员类型文本
        holder.tvMembershipType.text = option.type
        
        // 设置价格（去除¥符号）
        val priceText = option.price.replace("¥", "")
        // Removes every "¥", so for example "¥68" is shown as "68".
        holder.tvPrice.text = priceText
        
        // 设置价格描述
        if (option.priceDetail.isNotEmpty()) {
            // The price detail line appears only when the option has non-empty text, and is hidden
            // otherwise.
            holder.tvPriceDetail.text = option.priceDetail
            holder.tvPriceDetail.visibility = View.VISIBLE
        } else {
            holder.tvPriceDetail.visibility = View.GONE
        }
        
        // 特殊说明
        if (option.specialNote.isNotEmpty()) {
            holder.tvSpecialNote.text = option.specialNote
            holder.tvSpecialNote.visibility = View.GONE
        } else {
            holder.tvSpecialNote.visibility = View.GONE
        }
        
        // 隐藏首周描述
        holder.tvFirstWeek.visibility = View.GONE
        
        // 人气标签
        if (option.isPopular) {
            // Popular options are marked by the goodsHot image; the text tag is hidden in both
            // branches.
            holder.goodsHot.visibility = View.VISIBLE
            holder.tvPopularTag.visibility = View.GONE
        } else {
            holder.goodsHot.visibility = View.GONE
            holder.tvPopularTag.visibility = View.GONE
        }

        // 限时赠送积分标签
        if (option.points > 0) {
            holder.layoutPointsTag.visibility = View.VISIBLE
            // For example, 100 points renders as "限时赠送100积分"; zero or negative points hide the
            // tag.
            holder.tvPointsText.text = "限时赠送${option.points}积分"
        } else {
            holder.layoutPointsTag.visibility = View.GONE
        }

        // 设置卡片宽度为屏幕宽度的1/3
        val displayMetrics = holder.itemView.context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // Integer division. For example, a 1080-pixel screen gives (1080 - 80) / 3 = 333 pixels
        // per card.
        val cardWidth = (screenWidth - 80) / 3
        
        val layoutParams = holder.itemView.layoutParams
        layoutParams.width = cardWidth
        // Reassigning the params makes the view pick up the changed width.
        holder.itemView.layoutParams = layoutParams
        
        // 设置点击事件
        holder.itemView.setOnClickListener {
            // Uses the position captured at bind time, refreshing the highlight before notifying
            // the caller.
            setSelectedPosition(position)
            onOptionSelected?.invoke(position, option)
        }
    }
    
    override fun getItemCount(): Int = options.size
    
    /**
     * Null only when the index is out of range, for example with an empty list and the default
     * selection of 0.
     */
    fun getSelectedOption(): MembershipActivity.MembershipOption? {
        return if (selectedPosition >= 0 && selectedPosition < options.size) {
            options[selectedPosition]
        } else {
            null
        }
    }
    
    fun getSelectedPosition(): Int = selectedPosition
    
    /**
     * Refreshes the old and the new card so both restyle. Negative values skip their refresh, so
     * -1 clears the highlight.
     */
    fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition)
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
    }
}
