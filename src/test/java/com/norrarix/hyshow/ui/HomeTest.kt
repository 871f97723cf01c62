/*
 * Robolectric tests of the home screen. Each test launches MainActivity and waits until the hosted
 * VideoBFragment has tabs. It then asks the same test server, through PublicRepository, for the
 * data it expects, and compares that with what the views show. Every test reuses the tab id and
 * category list fetched in setUp. The helpers wait for asynchronous loads to land and advance the
 * main looper so that view holders exist before they are clicked.
 */
package com.norrarix.hyshow.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrarix.hyshow.TestBackend
import com.norrarix.hyshow.base.MainActivity
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.activity.BannerCollectionActivity
import com.norrarix.hyshow.ui.activity.MoreTemplateActivity
import com.norrarix.hyshow.ui.activity.TemplateDetailActivity
import com.norrarix.hyshow.ui.fragment.VideoBCategoryFragment
import com.norrarix.hyshow.ui.fragment.VideoBFragment
import com.zenvodex.xjps.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import com.norrarix.hyshow.TestBackend.call

/**
 * The fixed 360x800 dp qualifier gives the grids and pagers a known size, so a scroll of 1,000,000
 * px reliably reaches the end of a page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeTest {
    /**
     * A plain repository instance that fetches the expected values from the same backend the
     * screens read.
     */
    private val repo = PublicRepository()
    private var tabId = 0L
    private lateinit var categories: List<SzkjModuleCategoryRespAPPVO>

    @Before
    fun setUp() {
        // View type 1 is set before signing in; the account tests route view type 0 to a different
        // screen instead of MainActivity.
        TestBackend.start().setViewType(1)
        TestBackend.signIn()
        // The repository call with arguments 0L and 0 returns the top-level tabs. Only the first
        // tab's id is used, and its category list (fetched with null as the second argument) is
        // what the home pager should show.
        val tabs = call<List<SzkjModuleCategoryRespAPPVO>> { repo.getCategoryList(0L, 0, it) }
        tabId = tabs[0].id!!
        categories = call { repo.getCategoryList(tabId, null, it) }
    }

    /** 首页：tab、分页、头部Banner、金刚位都来自服务器；“全部分类”覆盖层切换分类 */
    @Test
    fun homeShowsServerDataAndAllTabsOverlaySwitchesCategory() {
        val (main, home) = startHome()
        val b = home.binding!!
        val banners = call<List<SzkjModuleBannerRespAPPVO>> { repo.getBannerList(tabId, it) }
        // The key-visual adapter is attached only after the banner response arrives; settle then
        // lays out its rows so that findViewHolderForAdapterPosition returns non-null.
        TestBackend.await { b.rvKv.adapter != null }
        settle()
        // Tab labels must equal the category names in server order, read from each tab's custom
        // view.
        assertEquals(categories.map { it.name }, (0 until b.tabLayout.tabCount).map {
            b.tabLayout.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab).text.toString()
        })
        assertEquals(categories.size, b.viewPager.adapter!!.itemCount)
        assertEquals(View.VISIBLE, b.banner.visibility)
        // Banners are split by place: place 1 feeds the header carousel, and place 2 feeds the
        // key-visual row, which is checked by title in order.
        assertEquals(banners.count { it.place == 1 }, b.banner.realCount)
        assertEquals(banners.filter { it.place == 2 }.map { it.name }, (0 until b.rvKv.adapter!!.itemCount).map {
            b.rvKv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
        })

        // 打开覆盖层，点最后一个分类：pager、tab 与网格选中项都切过去，覆盖层收起，该页加载该分类的模板
        b.ivMoreTab.performClick()
        val overlay = b.root.findViewById<View>(R.id.layoutAllTabsOverlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        val grid = b.root.findViewById<GridView>(R.id.gvAllTabs)
        val last = categories.size - 1
        // getView builds the grid cell directly, so clicking it runs the adapter's own click
        // handling without needing a laid-out GridView.
        grid.adapter.getView(last, null, grid).performClick()
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(last, b.viewPager.currentItem)
        assertEquals(last, b.tabLayout.selectedTabPosition)
        // The selection is read from a freshly built cell, which shows the adapter's stored
        // selected index and not one view's state.
        assertEquals(true, grid.adapter.getView(last, null, grid).findViewById<TextView>(R.id.tv_tab).isSelected)
        // Page 1 with size 20 is what the category page is expected to request first, so its item
        // count must match this list's size.
        val expected = call<List<SzkjModuleRespAPPVO>> { repo.getModuleList(1, 20, tabId, categories[last].id!!, it) }
        val page = pageFragment(main, last)
        TestBackend.await { page.binding?.recyclerView?.adapter?.itemCount == expected.size }

        // 换 tabId 重新加载分类与 Banner：金刚位换上新的列表
        val kv = b.rvKv.adapter
        // The old adapter instance is kept so the wait can compare by identity; a new adapter
        // shows that categories and banners were reloaded for tab 0.
        home.setTabId(0L)
        TestBackend.await { b.rvKv.adapter !== kv }
    }

    /** 分类网格：第一页 20 个，滚到底加载第二页，下拉刷新回到第一页；点模板打开详情 */
    @Test
    fun categoryGridLoadsSecondPageRefreshesAndOpensTemplate() {
        // 第二个分类（其他测试类不数它的模板）补足到两页以上
        val category = categories[1].id!!
        // The second category needs more than 20 modules for a second page to exist. When page 2
        // comes back empty, 25 more modules are added on the server.
        if (call<List<SzkjModuleRespAPPVO>> { repo.getModuleList(2, 20, tabId, category, it) }.isEmpty()) {
            TestBackend.start().addModules(category, 25)
        }
        // Page size 100 fetches the whole category at once; it serves as the reference for item
        // counts and for the first item's id.
        val all = call<List<SzkjModuleRespAPPVO>> { repo.getModuleList(1, 100, tabId, category, it) }
        val (main, home) = startHome()
        home.binding!!.tabLayout.getTabAt(1)!!.select()
        val page = pageFragment(main, 1)
        val rv = page.binding!!.recyclerView
        TestBackend.await { rv.adapter?.itemCount == 20 }
        settle()

        rv.scrollBy(0, 1_000_000)
        // The second page appends up to 20 more items, so the expected count is capped by the
        // total. For example, with 27 modules the grid ends at 27, not 40.
        TestBackend.await { rv.adapter?.itemCount == minOf(all.size, 40) }
        // currentPage holds the next page to request: after pages 1 and 2 it is 3, and after the
        // pull-down refresh reloads page 1 it is 2.
        assertEquals(3, page.currentPage)

        rv.scrollToPosition(0)
        settle()
        // The list is first scrolled back to the top, because the pull-down gesture starts at the
        // first item.
        TestBackend.pullDownFromFirstItem(rv)
        TestBackend.await { rv.adapter?.itemCount == 20 && page.currentPage == 2 }
        settle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(TemplateDetailActivity::class.java.name, detail.component?.className)
        // The detail intent carries the first module's id as a string under "template_id".
        assertEquals(all[0].id.toString(), detail.getStringExtra("template_id"))

        // 带预加载第一页创建的分类页：滚到底接着加载第二页
        val preloaded = VideoBCategoryFragment.newInstance(categories[1].name!!, all.take(20), tabId, category)
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, preloaded).commitNow()
        val grid = preloaded.binding!!.recyclerView
        // layOut measures the newly committed fragment so the scroll has real item heights to move
        // through.
        TestBackend.layOut(main)
        grid.scrollBy(0, 1_000_000)
        TestBackend.await { grid.adapter?.itemCount == minOf(all.size, 40) }
    }

    /** 头部Banner type 1 → 合集页；金刚位 type 1 → 更多模板页（按位置预选）；type 3 → 合集页列出该合集的模板 */
    @Test
    fun bannersOpenCollectionOrMoreTemplates() {
        val (main, home) = startHome()
        val b = home.binding!!
        val banners = call<List<SzkjModuleBannerRespAPPVO>> { repo.getBannerList(tabId, it) }
        TestBackend.await { b.rvKv.adapter != null }
        settle()

        val header = banners.filter { it.place == 1 }
        val pager = b.banner.viewPager2
        val type1 = header.indexOfFirst { it.type == 1 }
        // Here the pager position is the header-list index plus one, so the banner at index 0 is
        // shown on page 1.
        pager.setCurrentItem(type1 + 1, false)
        settle()
        ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView).performClick()
        val collection = shadowOf(main).nextStartedActivity
        assertEquals(BannerCollectionActivity::class.java.name, collection.component?.className)
        val list = Robolectric.buildActivity(BannerCollectionActivity::class.java, collection).setup().get()
        // The collection page started from a header banner lists every place-1 banner.
        assertEquals(header.size, list.binding.recyclerView.adapter!!.itemCount)
        // 合集页的一行（relationParam 为分类id）→ 该分类的模板列表 → 模板详情
        settle()
        list.binding.recyclerView.findViewHolderForAdapterPosition(type1)!!.itemView.performClick()
        // The clicked row's relationParam is a category id. That row opens a collection in
        // "moduleInfo" mode, which the helper follows through to the template detail.
        firstModuleOpensDetail(list, header[type1].relationParam!!)

        val kv = banners.filter { it.place == 2 }
        b.rvKv.findViewHolderForAdapterPosition(kv.indexOfFirst { it.type == 1 })!!.itemView.performClick()
        val more = shadowOf(main).nextStartedActivity
        assertEquals(MoreTemplateActivity::class.java.name, more.component?.className)
        // The expected preselected tab is the index of the category whose id, as a string, equals
        // the first type-1 key visual's relationParam; -1 as the fallback makes a missing extra
        // fail the assertion.
        val position = categories.indexOfFirst { it.id.toString() == kv.first { k -> k.type == 1 }.relationParam }
        assertEquals(position, more.getIntExtra("selectedCategoryPosition", -1))
        // The intent is relaunched with the last position to show that the extra drives the
        // selected pager page once the tabs have loaded.
        val moreActivity = Robolectric.buildActivity(MoreTemplateActivity::class.java,
            Intent(more).putExtra("selectedCategoryPosition", categories.size - 1)).setup().get()
        TestBackend.await { moreActivity.binding.tabLayout.tabCount == categories.size }
        assertEquals(categories.size - 1, moreActivity.binding.viewPager.currentItem)

        val type3 = kv.first { it.type == 3 }
        b.rvKv.findViewHolderForAdapterPosition(kv.indexOf(type3))!!.itemView.performClick()
        firstModuleOpensDetail(main, type3.relationParam!!)
    }

    /** from 刚打开的合集页（moduleInfo）列出该分类的模板，点第一个打开它的详情 */
    private fun firstModuleOpensDetail(from: Activity, categoryId: String) {
        val moduleInfo = shadowOf(from).nextStartedActivity
        assertEquals(BannerCollectionActivity::class.java.name, moduleInfo.component?.className)
        assertEquals("moduleInfo", moduleInfo.getStringExtra("loadMode"))
        val modules = call<List<SzkjModuleRespAPPVO>> { repo.getModuleList(1, 20, tabId, categoryId.toLong(), it) }
        val collect = Robolectric.buildActivity(BannerCollectionActivity::class.java, moduleInfo).setup().get()
        val rv = collect.binding.recyclerView
        TestBackend.await { rv.adapter!!.itemCount == modules.size }
        settle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(collect).nextStartedActivity
        assertEquals(TemplateDetailActivity::class.java.name, detail.component?.className)
        assertEquals(modules[0].id.toString(), detail.getStringExtra("template_id"))
    }

    private fun startHome(): Pair<MainActivity, VideoBFragment> {
        // MainActivity's fragment container is expected to hold the VideoBFragment directly. The
        // wait returns once at least one tab exists, because tabs arrive asynchronously from the
        // server.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(main.binding.fragmentContainer.id) as VideoBFragment
        TestBackend.await { (home.binding?.tabLayout?.tabCount ?: 0) > 0 }
        return main to home
    }

    /** ViewPager2 (FragmentStateAdapter) tags its page fragments "f" + itemId */
    private fun pageFragment(main: MainActivity, position: Int): VideoBCategoryFragment {
        // The lookup is retried inside await, because the pager creates the page fragment and its
        // binding only after it is laid out.
        var f: VideoBCategoryFragment? = null
        TestBackend.await { f = main.supportFragmentManager.findFragmentByTag("f$position") as? VideoBCategoryFragment; f?.binding != null }
        return f!!
    }

    /** 让布局/动画帧跑完 */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}
