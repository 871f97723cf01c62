/*
 * Wraps PublicRepository calls behind three callback interfaces that pass on only the error
 * message. getCategoryData chains two requests. It first asks for the tab list. Only if that list
 * has a first item with an id does it then ask for that tab's subcategories. The id is kept in
 * lastTabId so that getModuleList can fall back to it.
 */
package com.norrarix.hyshow.utils

import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository

/**
 * 分类/模板/Banner 数据加载：一级分类（tab）→ 第一个 tab 的二级分类；模板分页；Banner 列表。
 * 回调都在主线程。
 */
class CategoryDataManager {

    companion object {
        private const val TAG = "CategoryDataManager"
    }

    interface CategoryDataCallback {
        fun onSuccess(tabList: List<SzkjModuleCategoryRespAPPVO>, categoryList: List<SzkjModuleCategoryRespAPPVO>)
        fun onError(errorMsg: String)
    }

    interface ModuleListCallback {
        fun onSuccess(moduleList: List<SzkjModuleRespAPPVO>)
        fun onError(errorMsg: String)
    }

    interface BannerListCallback {
        fun onSuccess(bannerList: List<SzkjModuleBannerRespAPPVO>)
        fun onError(errorMsg: String)
    }

    private val repository = PublicRepository()

    /** 最近一次加载的一级分类 id，getModuleList 的 tabId 为 0 时使用 */
    private var lastTabId: Long = 0L

    /** dataType 为一级分类的类型；只有 tab 列表非空才报成功 */
    fun getCategoryData(dataType: Int, callback: CategoryDataCallback) {
        repository.getCategoryList(0L, dataType, object : BaseRepository.OnResponseListener<List<SzkjModuleCategoryRespAPPVO>> {
            override fun onSuccess(tabList: List<SzkjModuleCategoryRespAPPVO>) {
                // Null both when the list is empty and when the first tab has no id; later tabs
                // are not tried.
                val tabId = tabList.firstOrNull()?.id
                if (tabId == null) {
                    callback.onError("一级分类为空")
                    return
                }
                // Stored before the second request, so it is set even if the subcategory request
                // then fails.
                lastTabId = tabId
                // Passes null as the second argument here, where the tab request passed dataType.
                repository.getCategoryList(tabId, null, object : BaseRepository.OnResponseListener<List<SzkjModuleCategoryRespAPPVO>> {
                    override fun onSuccess(categoryList: List<SzkjModuleCategoryRespAPPVO>) {
                        LogUtils.d(TAG, "tab=$tabId, 二级分类数量: ${categoryList.size}")
                        callback.onSuccess(tabList, categoryList)
                    }

                    override fun onError(code: Int, msg: String) = callback.onError(msg)
                })
            }

            override fun onError(code: Int, msg: String) = callback.onError(msg)
        })
    }

    /** 注意参数顺序与 PublicRepository.getModuleList 不同；tabId 为 0 时用 lastTabId */
    fun getModuleList(tabId: Long, categoryId: Long, page: Int, pageSize: Int, callback: ModuleListCallback) {
        // After tabs [id 12, ...] were loaded, getModuleList(0, 5, 1, 20, cb) asks for tab 12;
        // before any load the value is 0.
        val tab = if (tabId == 0L) lastTabId else tabId
        // The repository takes page, pageSize, tab, categoryId in that order.
        repository.getModuleList(page, pageSize, tab, categoryId, object : BaseRepository.OnResponseListener<List<SzkjModuleRespAPPVO>> {
            override fun onSuccess(data: List<SzkjModuleRespAPPVO>) = callback.onSuccess(data)
            override fun onError(code: Int, msg: String) = callback.onError(msg)
        })
    }

    fun getBannerList(tabId: Long, callback: BannerListCallback) {
        // Unlike getModuleList, a tabId of 0 is sent as it is, not replaced by lastTabId.
        repository.getBannerList(tabId, object : BaseRepository.OnResponseListener<List<SzkjModuleBannerRespAPPVO>> {
            override fun onSuccess(data: List<SzkjModuleBannerRespAPPVO>) = callback.onSuccess(data)
            override fun onError(code: Int, msg: String) = callback.onError(msg)
        })
    }
}
