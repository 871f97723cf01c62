package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.ad.AppLogger
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.utils.CategoryDataManager
import com.norrarix.hyshow.utils.LogUtils

/**
 * CategoryDataManager.ModuleListCallback 接口实现
 *
 * 处理模板数据获取结果：onSuccess / onError
 *
 * @param activity 宿主 Activity 引用
 * @param categoryId 当前分类 ID
 * @param position 当前 ViewPager 位置
 * @param page 当前页码
 */
class CategoryModuleListCallback(
    private val activity: VestEightActivity,
    private val categoryId: Long,
    private val position: Int,
    private val page: Int
) : CategoryDataManager.ModuleListCallback {
    override fun onSuccess(moduleList: List<SzkjModuleRespAPPVO>) {
        LogUtils.w(activity.TAG, "模板数据获取成功，数量: ${moduleList.size}")
        // The loading flag is cleared first, even before the empty-list return, so another request
        // can start.
        activity.categoryLoadingMap.put(categoryId, false)

        // An empty page marks the category as exhausted; the fragment is told so that it ends its
        // loading state and stops paging, and the stored page is kept.
        if (moduleList.isEmpty()) {
            activity.categoryHasMoreMap.put(categoryId, false)
            AppLogger.logNoMoreData("分类 ", categoryId, " 没有更多数据", activity.TAG)
            activity.runOnUiThread { activity.getFragmentAtPosition(position)?.setTemplateData(moduleList, page) }
            return
        }

        // 在主线程更新UI
        activity.runOnUiThread {
            val fragment = activity.getFragmentAtPosition(position)
            if (fragment != null) {
                fragment.setTemplateData(moduleList, page)
            } else {
                LogUtils.w(activity.TAG, "无法获取Fragment，position: $position")
            }
        }
    }

    override fun onError(errorMsg: String) {
        LogUtils.e(activity.TAG, "模板数据获取失败: $errorMsg")
        activity.categoryLoadingMap.put(categoryId, false)
        
        // 通知Fragment停止加载状态
        val fragment = activity.getFragmentAtPosition(position)
        fragment?.resetLoadingState()
        
        // 回退页码，允许重试
        if (page > 1) {
            activity.categoryPageMap.put(categoryId, page - 1)
        }
    }
}
