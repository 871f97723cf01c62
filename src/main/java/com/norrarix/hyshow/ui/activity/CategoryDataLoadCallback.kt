/*
 * Turns the result of a category fetch into the activity's pager. On success it stores the first
 * tab's id (0 when there are no tabs or the id is null) and the category list on the activity. It
 * then sets each category's paging state to page 1, not loading, with more data to load. On the UI
 * thread it builds and attaches the pager adapter, sets up the tabs and requests page 1 of the
 * first category at position 0. An empty category list or an error shows the empty state instead.
 */
package com.norrarix.hyshow.ui.activity

import androidx.viewpager2.widget.ViewPager2
import com.norrarix.hyshow.ad.AppLogger
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.ui.adapter.VestEightCategoryPagerAdapter
import com.norrarix.hyshow.utils.CategoryDataManager
import com.norrarix.hyshow.utils.LogUtils

/**
 * CategoryDataManager.CategoryDataCallback 接口实现
 *
 * 处理分类数据获取结果：onSuccess / onError
 *
 * @param activity 宿主 Activity 引用
 */
class CategoryDataLoadCallback(
    private val activity: VestEightActivity
) : CategoryDataManager.CategoryDataCallback {
    override fun onSuccess(
        tabList: List<SzkjModuleCategoryRespAPPVO>,
        categories: List<SzkjModuleCategoryRespAPPVO>
    ) {
        AppLogger.logLoadSummary("分类数据获取成功，tabList数量: ", tabList.size, ", categoryList数量: ", categories.size, activity.TAG)

        // An empty category list returns here before any activity field is written, so
        // currentTabId and categoryList keep their earlier values.
        if (categories.isEmpty()) {
            LogUtils.e(activity.TAG, "二级分类列表为空")
            activity.showEmptyState()
            return
        }

        // 获取tabId
        val tabId = if (tabList.isNotEmpty()) tabList[0].id ?: 0L else 0L
        activity.currentTabId = tabId
        activity.categoryList = categories

        LogUtils.d(activity.TAG, "使用tabId: $tabId, 分类数量: ${categories.size}")

        // 初始化分页状态
        categories.forEach { category ->
            val key = category.id ?: 0L
            // Categories with a null id all map to key 0L, so they share and overwrite one paging
            // entry.
            activity.categoryPageMap.put(key, 1)
            activity.categoryLoadingMap.put(key, false)
            activity.categoryHasMoreMap.put(key, true)
        }

        // 在主线程更新UI
        activity.runOnUiThread {
            activity.categoryPagerAdapter = VestEightCategoryPagerAdapter(
                activity,
                tabId,
                activity.categoryList,
                TemplateItemClickAction(activity)
            )
            activity.binding.viewPager.adapter = activity.categoryPagerAdapter
            activity.setupTabLayout()

            // 加载第一个分类的数据
            if (categories.isNotEmpty()) {
                activity.loadCategoryData(categories[0].id ?: 0L, tabId, 1, 0)
            }
        }
    }

    override fun onError(errorMsg: String) {
        LogUtils.e(activity.TAG, "分类数据获取失败: $errorMsg")
        activity.showEmptyState()
    }
}
