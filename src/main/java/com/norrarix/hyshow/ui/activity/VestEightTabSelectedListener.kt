/*
 * Handles TabLayout selection for the category tabs. Each of the three callbacks resets the tab
 * view's background to transparent. Selection also moves the ViewPager2 to the matching page and
 * then checks whether that category needs data. The posted check works like
 * VestEightPageChangeCallback: it loads when the fragment exists, lacks data and is not marked
 * loading in categoryLoadingMap, and it retries once after 100 ms when the fragment is missing.
 * setCurrentItem also fires onPageSelected when the page actually changes, so both paths can run
 * the same check. The shared loading map and hasData are what keep them from requesting twice.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.utils.LogUtils
import com.google.android.material.tabs.TabLayout

/**
 * TabLayout选中监听器
 * 用于处理分类Tab切换
 */
class VestEightTabSelectedListener(
    private val activity: VestEightActivity
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        val position = tab.position

        // 重置Tab背景
        tab.view?.background = null
        // Nulling the background removes any drawable first, and setBackgroundColor then installs
        // a plain transparent colour.
        tab.view?.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // 切换到对应的分类页面
        if (position < activity.categoryList.size) {
            // A tab whose position is not below categoryList.size skips both the page switch and
            // the load check.
            val selectedCategory = activity.categoryList[position]
            val categoryId = selectedCategory.id ?: 0L
            LogUtils.d(activity.TAG, "选中Tab: ${selectedCategory.name}, position: $position, categoryId: $categoryId")

            // 切换ViewPager（会触发onPageSelected回调来加载数据）
            activity.binding.viewPager.setCurrentItem(position, true)

            // 切换后检查是否需要加载数据
            activity.binding.viewPager.post {
                // Posted to the pager so the check runs after this callback returns and after
                // setCurrentItem has been requested. If getFragmentAtPosition still returns null
                // then, the 100 ms retry covers it.
                loadCategoryOnTabSelected(activity, position, categoryId)
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // 重置未选中Tab的样式
        tab.view?.background = null
        tab.view?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // 重新选中时同样重置Tab的样式
        tab.view?.background = null
        tab.view?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

    companion object {
        /**
         * 延迟后触发数据加载
         */
        @JvmStatic
        fun loadCategoryAfterDelay(activity: VestEightActivity, position: Int, categoryId: Long) {
            // This is the last attempt: a null fragment or one with data ends here with no further
            // retry.
            val fragment = activity.getFragmentAtPosition(position)
            if (fragment != null && !fragment.hasData()) {
                // 检查是否正在加载，避免重复加载
                if (activity.categoryLoadingMap.getOrDefault(categoryId, false)) {
                    return
                }
                LogUtils.d(activity.TAG, "延迟后触发数据加载")
                activity.loadCategoryData(categoryId, activity.currentTabId, 1, position)
            }
        }

        /**
         * Tab选中后检查是否需要加载数据
         */
        @JvmStatic
        fun loadCategoryOnTabSelected(activity: VestEightActivity, position: Int, categoryId: Long) {
            val fragment = activity.getFragmentAtPosition(position)
            // 检查是否正在加载，避免重复触发
            val isLoading = activity.categoryLoadingMap.getOrDefault(categoryId, false)
            val hasData = fragment?.hasData() == true
            LogUtils.d(activity.TAG, "Tab选中后检查，fragment: ${fragment != null}, isLoading: $isLoading, hasData: $hasData")
            // For example, fragment present with hasData false and isLoading false leads to a
            // load. A fragment with data does nothing. A null fragment schedules
            // loadCategoryAfterDelay in 100 ms whatever isLoading is.
            if (fragment != null && !hasData && !isLoading) {
                LogUtils.d(activity.TAG, "Tab选中后触发数据加载")
                activity.loadCategoryData(categoryId, activity.currentTabId, 1, position)
            } else if (fragment == null) {
                // Fragment不存在，延迟后再检查一次
                activity.binding.viewPager.postDelayed({
                    loadCategoryAfterDelay(activity, position, categoryId)
                }, 100)
            }
        }
    }
}
