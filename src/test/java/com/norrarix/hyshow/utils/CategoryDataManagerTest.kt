package com.norrarix.hyshow.utils

import com.norrarix.hyshow.TestBackend
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 首页数据经 CategoryDataManager 从替身服务器加载：tab→二级分类、模板分页、Banner */
@RunWith(RobolectricTestRunner::class)
class CategoryDataManagerTest {

    private class Modules : CategoryDataManager.ModuleListCallback {
        var list: List<SzkjModuleRespAPPVO>? = null
        override fun onSuccess(moduleList: List<SzkjModuleRespAPPVO>) { list = moduleList }
        override fun onError(errorMsg: String) { throw AssertionError(errorMsg) }
    }

    @Test
    fun loadsTabsCategoriesModulesAndBanners() {
        TestBackend.start()
        val manager = CategoryDataManager()
        var tabs: List<SzkjModuleCategoryRespAPPVO>? = null
        var categories: List<SzkjModuleCategoryRespAPPVO>? = null
        manager.getCategoryData(0, object : CategoryDataManager.CategoryDataCallback {
            override fun onSuccess(tabList: List<SzkjModuleCategoryRespAPPVO>, categoryList: List<SzkjModuleCategoryRespAPPVO>) {
                tabs = tabList; categories = categoryList
            }
            override fun onError(errorMsg: String) { throw AssertionError(errorMsg) }
        })
        TestBackend.await { categories != null }
        val tabId = tabs!![0].id!!
        assertTrue(categories!!.isNotEmpty())
        assertTrue(categories!!.all { it.parentId == tabId })

        // tabId 0 = 用上次的 tab；第 1 页只含该分类的模板，越过末页为空
        val categoryId = categories!![0].id!!
        val page1 = Modules()
        manager.getModuleList(0L, categoryId, 1, 2, page1)
        val beyond = Modules()
        manager.getModuleList(0L, categoryId, 50, 2, beyond)
        TestBackend.await { page1.list != null && beyond.list != null }
        assertEquals(2, page1.list!!.size)
        assertTrue(page1.list!!.all { it.id != null && !it.cover.isNullOrEmpty() })
        assertEquals(emptyList<SzkjModuleRespAPPVO>(), beyond.list)

        var banners: List<SzkjModuleBannerRespAPPVO>? = null
        manager.getBannerList(tabId, object : CategoryDataManager.BannerListCallback {
            override fun onSuccess(bannerList: List<SzkjModuleBannerRespAPPVO>) { banners = bannerList }
            override fun onError(errorMsg: String) { throw AssertionError(errorMsg) }
        })
        TestBackend.await { banners != null }
        assertEquals(setOf(1, 2), banners!!.map { it.place }.toSet())
        assertTrue(banners!!.all { it.type in 1..4 && it.relationParam!!.toLongOrNull() != null })
    }

    @Test
    fun noTabsIsAnErrorNotAnEmptySuccess() {
        TestBackend.start()
        var error: String? = null
        CategoryDataManager().getCategoryData(99, object : CategoryDataManager.CategoryDataCallback {
            override fun onSuccess(tabList: List<SzkjModuleCategoryRespAPPVO>, categoryList: List<SzkjModuleCategoryRespAPPVO>) {
                throw AssertionError("success with ${tabList.size} tabs")
            }
            override fun onError(errorMsg: String) { error = errorMsg }
        })
        TestBackend.await { error != null }
    }
}
