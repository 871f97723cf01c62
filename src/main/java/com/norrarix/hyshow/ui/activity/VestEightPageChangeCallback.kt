/*
 * Decides, on each ViewPager2 page change, whether the category on the new page needs its data
 * loaded. onPageSelected maps the position to an entry in activity.categoryList and posts a check
 * to the pager's queue, so the check runs after the callback returns. The check calls
 * loadCategoryData only when the fragment exists, has no data and categoryLoadingMap does not mark
 * the category as loading. If the fragment is not yet available, it tries once more 100 ms later.
 * VestEightTabSelectedListener runs the same check, and both read categoryLoadingMap and hasData
 * to avoid starting a second request.
 */
package com.norrarix.hyshow.ui.activity

import androidx.viewpager2.widget.ViewPager2
import com.norrarix.hyshow.utils.LogUtils

/**
 * ViewPager切换回调
 * 用于处理Tab切换时的数据加载
 */
class VestEightPageChangeCallback(
    private val activity: VestEightActivity
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // ViewPager2切换到某个页面时，检查对应分类的数据
        if (position < activity.categoryList.size) {
            val category = activity.categoryList[position]
            // A category with a null id is treated as id 0, and 0 is then also its key in
            // categoryLoadingMap.
            val categoryId = category.id ?: 0L
            LogUtils.d(activity.TAG, "ViewPager2切换到页面: $position, 分类: ${category.name}, categoryId: $categoryId")

            // 检查Fragment并按需加载数据
            activity.binding.viewPager.post {
                checkCategoryOnPageSelected(activity, position, categoryId)
            }
        }
    }

    companion object {
        /**
         * ViewPager切换后检查是否需要加载数据
         */
        @JvmStatic
        fun checkCategoryOnPageSelected(activity: VestEightActivity, position: Int, categoryId: Long) {
            val fragment = activity.getFragmentAtPosition(position)
            // 检查是否正在加载，避免重复触发
            val isLoading = activity.categoryLoadingMap.getOrDefault(categoryId, false)
            val hasData = fragment?.hasData() == true
            LogUtils.d(activity.TAG, "ViewPager切换后检查，fragment: ${fragment != null}, isLoading: $isLoading, hasData: $hasData")
            // For example, fragment present with hasData false and isLoading false leads to a
            // load. A fragment with data does nothing. A null fragment schedules a retry in 100 ms
            // whatever isLoading is.
            if (fragment != null && !hasData && !isLoading) {
                LogUtils.d(activity.TAG, "ViewPager切换后触发数据加载")
                activity.loadCategoryData(categoryId, activity.currentTabId, 1, position)
            } else if (fragment == null) {
                // Fragment 不存在，延迟后再检查一次
                activity.binding.viewPager.postDelayed({
                    // Only one retry: loadCategoryAfterPageDelay does not schedule another when
                    // the fragment is still null.
                    loadCategoryAfterPageDelay(activity, position, categoryId)
                }, 100)
            }
        }

        /**
         * 延迟后触发数据加载
         */
        @JvmStatic
        fun loadCategoryAfterPageDelay(activity: VestEightActivity, position: Int, categoryId: Long) {
            val fragment = activity.getFragmentAtPosition(position)
            // A still-missing fragment or one that already has data ends the attempt here.
            if (fragment != null && !fragment.hasData()) {
                // 检查是否正在加载，避免重复加载
                if (activity.categoryLoadingMap.getOrDefault(categoryId, false)) {
                    return
                }
                LogUtils.d(activity.TAG, "ViewPager延迟后触发数据加载")
                activity.loadCategoryData(categoryId, activity.currentTabId, 1, position)
            }
        }
    }
}
