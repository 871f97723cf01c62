/*
 * ViewPager2 adapter that builds a new VideoBCategoryFragment for each page. Each fragment gets
 * the category name, any preloaded templates stored under that name, tabId and the category id (0
 * when null).
 */
package com.norrarix.hyshow.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.ui.fragment.VideoBCategoryFragment

/**
 * 首页分类ViewPager2适配器：每个二级分类一页 VideoBCategoryFragment
 */
class VideoBCategoryPagerAdapter(
    activity: FragmentActivity,
    private val categories: List<SzkjModuleCategoryRespAPPVO>,
    private val preLoaded: Map<String, List<SzkjModuleRespAPPVO>>,
    private val tabId: Long
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        val category = categories[position]
        // The fallback name is also the preLoaded key, so a category with no name only gets data
        // stored under 未知分类; otherwise it starts with an empty list.
        val name = category.name ?: "未知分类"
        return VideoBCategoryFragment.newInstance(name, preLoaded[name] ?: emptyList(), tabId, category.id ?: 0L)
    }
}
