/*
 * ViewPager2 adapter that makes one VestEightCategoryFragment per category. Each fragment gets the
 * category id (0 when null), the name (empty when null), tabId and the shared onItemClick.
 */
package com.norrarix.hyshow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.ui.fragment.VestEightCategoryFragment

/**
 * 审核页分类ViewPager2适配器：每个二级分类一页 VestEightCategoryFragment
 */
class VestEightCategoryPagerAdapter(
    private val activity: FragmentActivity,
    private val tabId: Long,
    private val categories: List<SzkjModuleCategoryRespAPPVO>,
    private val onItemClick: (SzkjModuleRespAPPVO, Int) -> Unit
) : FragmentStateAdapter(activity) {

    /**
     * Cache keyed by position; only createFragment fills it, and nothing in this class removes
     * entries.
     */
    private val fragments = mutableMapOf<Int, VestEightCategoryFragment>()

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        val category = categories[position]
        val fragment = VestEightCategoryFragment.newInstance(category.id ?: 0L, tabId, category.name ?: "", onItemClick)
        // A later call for the same position overwrites the cached entry.
        fragments[position] = fragment
        return fragment
    }

    /** 已创建的页；重建后 FragmentStateAdapter 不再调用 createFragment，按其标签 "f"+itemId 查找 */
    fun getFragmentAt(position: Int): VestEightCategoryFragment? =
        fragments[position] ?: activity.supportFragmentManager.findFragmentByTag("f" + getItemId(position)) as? VestEightCategoryFragment

    fun getCategoryCount(): Int = categories.size
}
