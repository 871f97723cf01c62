/*
 * Shows a category screen: it reads a tab id from its arguments, fetches categories through
 * CategoryDataManager, then builds a TabLayout, a grid overlay listing every category and a
 * ViewPager2 with one page per category. selectedCategoryPosition keeps those three in step, and
 * each category's index is the same in all of them. Only after the categories arrive does it fetch
 * banners for the resolved tabId, split them by place into a header carousel and a horizontally
 * snapping row, and route their clicks to other activities by each banner's type. Separately it
 * loads the user's points into the header and shows or hides the points and VIP controls from
 * Const.isFree. setTabId clears state and restarts the category chain.
 */
package com.norrarix.hyshow.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager2.widget.ViewPager2
import com.zenvodex.xjps.R
import com.zenvodex.xjps.databinding.FragmentVideoBBinding
import com.norrarix.hyshow.base.BaseFragment
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.KvItem
import com.norrarix.hyshow.model.SzkjGoodsPayPopRespVO
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.activity.BannerCollectionActivity
import com.norrarix.hyshow.ui.activity.MoreTemplateActivity
import com.norrarix.hyshow.ui.activity.PointsBuyActivity
import com.norrarix.hyshow.ui.activity.TemplateDetailActivity
import com.norrarix.hyshow.ui.adapter.AllTabsAdapter
import com.norrarix.hyshow.ui.adapter.BannerSimpleAdapter
import com.norrarix.hyshow.ui.adapter.KvAdapter
import com.norrarix.hyshow.ui.adapter.TemplateAdapter
import com.norrarix.hyshow.ui.adapter.VideoBCategoryPagerAdapter
import com.norrarix.hyshow.utils.CategoryDataManager
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.PayPopTriggerManager
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UmengEventTracker
import com.norrarix.hyshow.utils.UserInfoManager
import com.google.android.material.tabs.TabLayout

/**
 * Every view is reached through binding with ?., so each update is skipped whenever binding is
 * null; the clicks on pointsContainer use binding!! instead.
 */
class VideoBFragment : BaseFragment<FragmentVideoBBinding>() {

    /**
     * attachToRoot is false so that the fragment, not the inflater, adds the returned view to
     * container, which is the usual contract for fragment views.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVideoBBinding {
        return FragmentVideoBBinding.inflate(inflater, container, false)
    }

    /**
     * Starts as 0, is set from arguments in initView, is replaced after categories load, and is
     * set again by setTabId. Every Intent built later carries whichever value it holds at click
     * time.
     */
    private var tabId: Long = 0
    /**
     * Second-level categories from the last successful load. Index i is tab i, ViewPager2 page i
     * and AllTabsAdapter entry i, which is why every position callback first checks position <
     * categoryList.size.
     */
    private var categoryList: List<SzkjModuleCategoryRespAPPVO> = emptyList()
    /**
     * Holds only the place == 2 banners. It is kept as a field so that a type 3 click in
     * handleBannerClick can forward the whole row list, not just the tapped item.
     */
    private var kvBanners: List<SzkjModuleBannerRespAPPVO> = emptyList() // 保存金刚位数据
    
    // ViewPager2适配器
    private var viewPagerAdapter: VideoBCategoryPagerAdapter? = null
    
    /**
     * A single instance serves both the category request and the banner request for this fragment.
     */
    private val categoryDataManager = CategoryDataManager()
    
    // 全部Tab覆盖层相关
    private lateinit var allTabsAdapter: AllTabsAdapter
    /**
     * Written by the tab, pager and grid callbacks and by the category load. It is read only when
     * an AllTabsAdapter is constructed, to choose which grid entry starts out selected.
     */
    private var selectedCategoryPosition = 0

    companion object {
        /**
         * Stores the id under "tabId", the key initView reads back. A fragment built without this
         * factory has no arguments, so initView falls back to 0.
         */
        fun newInstance(tabId: Long): VideoBFragment {
            val fragment = VideoBFragment()
            val args = Bundle()
            args.putLong("tabId", tabId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs the steps in this order: points and VIP visibility first, then the points request, then
     * the category request. The two requests only start here; tabs, pager and banners are built
     * later in their callbacks. The click listeners set below do not depend on those results.
     */
    override fun initView() {
        // 获取传递的tabId参数
        tabId = arguments?.getLong("tabId", 0) ?: 0
        LogUtils.d("VideoBFragment", "初始化VideoBFragment，tabId: $tabId")

        // 设置积分和VIP UI显示
        updatePointsAndVipVisibility()

        // 设置积分显示
        setupPointsDisplay()
        
        setupByRecyclerView()

        // 加载分类数据
        loadCategoryData()

        // 设置事件监听
        binding?.homeVipImg?.let { homeVipImg ->
            ClickUtils.setOnClickListener(homeVipImg) {
                LogUtils.d("VideoBFragment", "点击homeVipImg按钮")
                // The callback gets the pay pop configuration, or null when none is needed. A
                // configuration with necessarily == 1 returns early, and every other case only
                // logs.
                PayPopTriggerManager.triggerPayPop(requireContext(), "me", { payPop: SzkjGoodsPayPopRespVO? ->
                    if (payPop != null) {
                        LogUtils.d("VideoBFragment", "检测到付费弹窗配置或挽留弹窗关闭")
                        if (payPop.necessarily == 1) {
                            LogUtils.d("VideoBFragment", "硬卡模式，不继续流程")
                            return@triggerPayPop
                        }
                        LogUtils.d("VideoBFragment", "非硬卡模式，继续流程")
                    } else {
                        LogUtils.d("VideoBFragment", "无需显示付费弹窗，继续流程")
                    }
                }, true)
            }
        }
        
        // In paid builds, a tap opens PointsBuyActivity and passes the current points as the
        // "points" extra. In free builds it only logs, and updatePointsAndVipVisibility has
        // already hidden this container.
        ClickUtils.setOnClickListener(binding!!.pointsContainer) {
            if (!Const.isFree) {
                val intent = Intent(requireContext(), PointsBuyActivity::class.java)
                intent.putExtra("points", UserInfoManager.getInstance().getPoints())
                startActivity(intent)
                LogUtils.d("VideoBFragment", "用户点击积分购买按钮，跳转到购买页，携带points=${UserInfoManager.getInstance().getPoints()}")
            } else {
                LogUtils.d("VideoBFragment", "免费版本，积分购买功能已禁用")
            }
        }
    }

    private fun loadCategoryData() {
        LogUtils.d("VideoBFragment", "开始加载分类数据，使用getCategoryData方法，tabId: $tabId")
        
        // 将tabId转换为dataType
        val dataType = when (tabId) {
            1L -> 1
            2L -> 2
            3L -> 3
            else -> 0
        }
        
        // On success the steps run in a fixed order: store categories, replace tabId, rebuild
        // tabs, grid and pager through setupTabLayout, then request banners. The banner request
        // depends on the replaced tabId, so it has to come last.
        categoryDataManager.getCategoryData(dataType, object : CategoryDataManager.CategoryDataCallback {
            override fun onSuccess(
                tabList: List<SzkjModuleCategoryRespAPPVO>,
                categoryList: List<SzkjModuleCategoryRespAPPVO>
            ) {
                // From here on, tabId holds the first tab's id (0 if that id is null or there is no
                // tab) instead of the value from arguments. loadBannerData and every later intent
                // read this replaced value.
                LogUtils.d("VideoBFragment", "分类数据获取成功，tabList数量: ${tabList.size}, categoryList数量: ${categoryList.size}")
                
                // 保存分类数据
                this@VideoBFragment.categoryList = categoryList
                
                // 从tabList中获取第一个元素的ID作为tabId
                this@VideoBFragment.tabId = tabList.firstOrNull()?.id ?: 0
                LogUtils.d("VideoBFragment", "获取到的tabId: ${this@VideoBFragment.tabId}")
                
                // 日志输出二级分类数据
                categoryList.forEach {
                    LogUtils.d("VideoBFragment", "二级分类: ${it.name}, ID: ${it.id}")
                }
                
                // 设置TabLayout
                setupTabLayout()
                
                // 如果有二级分类数据，自动加载第一个分类的模板
                if (categoryList.isNotEmpty()) {
                    // A category with a null id falls back to 0L here, the same fallback the tab
                    // and grid callbacks use.
                    val firstCategoryId = categoryList.first().id ?: 0L
                    selectedCategoryPosition = 0 // 确保选中第一个Tab
                    
                    // 开始加载模板数据
                    LogUtils.d("VideoBFragment", "开始加载第一个分类的模板数据，categoryId: $firstCategoryId, selectedCategoryPosition: $selectedCategoryPosition")
                    loadModuleDataWithCategory(firstCategoryId, true)
                }
                
                // 获取Banner数据
                loadBannerData()
            }

            // A failed category load builds no tabs, no pager and no grid. It also never reaches
            // loadBannerData, so the banner views are left as they were and nothing is retried.
            override fun onError(errorMsg: String) {
                LogUtils.e("VideoBFragment", "分类数据获取失败: $errorMsg")
            }
        })
    }

    private fun loadBannerData() {
        LogUtils.d("VideoBFragment", "开始加载Banner数据，tabId: $tabId")
        
        // Uses tabId as replaced in the category callback, so the banners match the first tab
        // returned and not the id passed in arguments.
        categoryDataManager.getBannerList(tabId, object : CategoryDataManager.BannerListCallback {
            override fun onSuccess(bannerList: List<SzkjModuleBannerRespAPPVO>) {
                LogUtils.d("VideoBFragment", "Banner数据获取成功，数量: ${bannerList.size}")
                
                // 根据place字段区分Banner和金刚位
                // place=1: 顶部Banner, place=2: 中间金刚位
                val headerBanners = bannerList.filter { it.place == 1 }
                // Banners are sorted by place: place 1 goes to the header carousel, place 2 to the
                // row, and any other place is dropped. For example, places [1, 2, 2, 3] give one
                // header banner, two row items and one ignored banner.
                kvBanners = bannerList.filter { it.place == 2 }
                
                LogUtils.d("VideoBFragment", "头部Banner数量: ${headerBanners.size}, 金刚位数量: ${kvBanners.size}")
                
                // 更新Banner UI - 只有在有数据时才设置
                if (headerBanners.isNotEmpty()) {
                    // The carousel is shown only when at least one place 1 banner exists;
                    // otherwise the else branch hides it with GONE.
                    binding?.banner?.visibility = View.VISIBLE
                    // 创建BannerSimpleAdapter
                    val bannerAdapter = BannerSimpleAdapter(headerBanners) { bannerItem: SzkjModuleBannerRespAPPVO, position: Int ->
                        LogUtils.d("VideoBFragment", "点击Banner: ${bannerItem.name}, position: $position, type: ${bannerItem.type}, relationParam: ${bannerItem.relationParam}")
                        // 友盟事件上报：Banner点击
                        UmengEventTracker.trackVideoClick(
                            requireContext(),
                            "banner",
                            null,
                            bannerItem.id?.toString(),
                            null,
                            null
                        )
                        // A null type becomes 0 and ends in the else branch with a warning. A null
                        // relationParam becomes "", which toLongOrNull turns into 0L further down.
                        val bannerType = bannerItem.type ?: 0
                        val relationParam = bannerItem.relationParam ?: ""
                        
                        // 根据banner的type字段定义跳转
                        when (bannerType) {
                            // In the header carousel, type 1 opens the collection page and types 2
                            // and 3 open more templates. This differs from handleBannerClick,
                            // where 1, 2 and 3 each open a different screen.
                            1 -> {
                                // Banner集合页面
                                val intent = Intent(requireContext(), BannerCollectionActivity::class.java)
                                // The list is copied into an ArrayList because putExtra accepts
                                // that as a Serializable, while List is not guaranteed to be. The
                                // whole header list is sent, not only the tapped banner.
                                intent.putExtra("bannerList", ArrayList(headerBanners))
                                intent.putExtra("source", "VideoBFragment")
                                intent.putExtra("parentId", tabId)
                                // categoryId and moduleId receive the same parsed value.
                                // relationParam "42" gives 42 for both, and "abc" or "" gives 0
                                // for both.
                                intent.putExtra("categoryId", relationParam.toLongOrNull() ?: 0L)
                                intent.putExtra("moduleId", relationParam.toLongOrNull() ?: 0L)
                                startActivity(intent)
                            }
                            // Finds the category whose id equals the parsed relationParam by a
                            // linear scan of categoryList as it is at click time. For ids [10, 20,
                            // 30] and relationParam "20", the position is 1.
                            2, 3 -> {
                                // 更多模板页面
                                LogUtils.d("VideoBFragment", "跳转到更多模板页面，relationParam: $relationParam")
                                val targetCategoryId = relationParam.toLongOrNull() ?: 0L
                                // 根据targetCategoryId找到对应的分类position
                                var targetCategoryPosition = -1
                                for (i in categoryList.indices) {
                                    // id is nullable, so a category with a null id never matches,
                                    // not even a target of 0L parsed from a blank relationParam.
                                    if (categoryList[i].id == targetCategoryId) {
                                        targetCategoryPosition = i
                                        break
                                    }
                                }
                                if (targetCategoryPosition >= 0) {
                                    val intent = Intent(requireContext(), MoreTemplateActivity::class.java)
                                    intent.putExtra("tabId", tabId)
                                    intent.putExtra("source", "VideoBFragment")
                                    intent.putExtra("selectedCategoryId", targetCategoryId)
                                    intent.putExtra("selectedCategoryPosition", targetCategoryPosition)
                                    startActivity(intent)
                                    LogUtils.d("VideoBFragment", "跳转到更多模板页面，tabId: $tabId, categoryId: $targetCategoryId, position: $targetCategoryPosition")
                                } else {
                                    // 如果找不到对应分类，默认跳转到第一个分类
                                    val firstCategoryId = categoryList.firstOrNull()?.id ?: 0L
                                    val intent = Intent(requireContext(), MoreTemplateActivity::class.java)
                                    intent.putExtra("tabId", tabId)
                                    intent.putExtra("source", "VideoBFragment")
                                    intent.putExtra("selectedCategoryId", firstCategoryId)
                                    intent.putExtra("selectedCategoryPosition", 0)
                                    startActivity(intent)
                                    LogUtils.d("VideoBFragment", "未找到对应分类，使用第一个分类跳转，tabId: $tabId, categoryId: $firstCategoryId")
                                }
                            }
                            4 -> {
                                // 跳转到Web
                                LogUtils.d("VideoBFragment", "跳转到Web页面")
                            }
                            else -> {
                                LogUtils.w("VideoBFragment", "未知的Banner类型: $bannerType")
                            }
                        }
                    }
                    // A new BannerSimpleAdapter is built on every successful banner load, and
                    // autoplay is started only after it is set.
                    binding?.banner?.setAdapter(bannerAdapter)
                    binding?.banner?.start() // 启动自动播放
                    LogUtils.d("VideoBFragment", "头部Banner数据更新完成，共${headerBanners.size}张图片")
                } else {
                    // 如果没有头部Banner数据，隐藏Banner组件
                    binding?.banner?.visibility = View.GONE
                    LogUtils.w("VideoBFragment", "头部Banner数据为空，已隐藏Banner")
                }
                
                // 更新金刚位 - 只有在有数据时才设置
                if (kvBanners.isNotEmpty()) {
                    // The container and the list are always shown or hidden together, here, in the
                    // else branch and in onError.
                    binding?.kvContainer?.visibility = View.VISIBLE
                    binding?.rvKv?.visibility = View.VISIBLE
                    // Items keep kvBanners order, so index i in the converted list is index i in
                    // kvBanners. updateKvList relies on this to map a tapped position back to its
                    // banner. Null url and name become "".
                    val kvDataConverted = kvBanners.map { KvItem(0, it.url ?: "", it.name ?: "") }
                    
                    // 日志输出完整的Banner对象，重点检查金刚位数据
                    kvBanners.forEach {
                        LogUtils.d("VideoBFragment", "金刚位: ${it.name}, URL: ${it.url}, Icon: ${it.icon}, Type: ${it.type}, RelationParam: ${it.relationParam}")
                    }
                    
                    // 使用保存的kvBanners创建新的KvAdapter，传递position参数
                    updateKvList(kvDataConverted, kvBanners)
                    LogUtils.d("VideoBFragment", "金刚位数据更新完成，共${kvDataConverted.size}个金刚位")
                } else {
                    // 如果没有金刚位数据，隐藏金刚位和指示器
                    binding?.kvContainer?.visibility = View.GONE
                    binding?.rvKv?.visibility = View.GONE
                    LogUtils.w("VideoBFragment", "金刚位数据为空，已隐藏金刚位和指示器")
                }
            }

            override fun onError(errorMsg: String) {
                // A failed banner load hides both the carousel and the row, so no stale or empty
                // area stays on screen.
                binding?.banner?.visibility = View.GONE
                binding?.kvContainer?.visibility = View.GONE
                binding?.rvKv?.visibility = View.GONE
                LogUtils.e("VideoBFragment", "Banner数据获取失败: $errorMsg，已隐藏Banner和金刚位")
            }
        })
    }

    private fun setupByRecyclerView() {
        // 由于使用了ViewPager2，不再需要RecyclerView相关设置
        LogUtils.d("VideoBFragment", "setupByRecyclerView被调用，但现在使用ViewPager2，跳过设置")
    }

    private fun loadModuleData(isRefresh: Boolean = false) {
        // 由于使用了ViewPager2，不再需要单独加载模块数据
        LogUtils.d("VideoBFragment", "loadModuleData被调用，但现在使用ViewPager2，跳过操作")
    }
    
    private fun loadModuleDataWithCategory(categoryId: Long, isRefresh: Boolean = false) {
        // 由于使用了ViewPager2，不再需要单独加载模块数据
        LogUtils.d("VideoBFragment", "loadModuleDataWithCategory被调用，但现在使用ViewPager2，跳过操作")
    }

    private fun loadMoreData() {
        // 由于使用了ViewPager2，不再需要加载更多数据
        LogUtils.d("VideoBFragment", "loadMoreData被调用，但现在使用ViewPager2，跳过操作")
    }

    /**
     * Reached through the TemplateAdapter callback. It sends the module id as a string, or "" when
     * the id is null, together with the module name.
     */
    private fun onModuleClick(module: SzkjModuleRespAPPVO, position: Int) {
        val moduleName = module.name
        LogUtils.d("VideoBFragment", "点击模板: $moduleName, position: $position")
        UmengEventTracker.trackVideoClick(requireContext(), "module", module.id?.toString())
        val intent = Intent(requireContext(), TemplateDetailActivity::class.java)
        intent.putExtra("template_id", module.id?.toString() ?: "")
        intent.putExtra("template_title", module.name ?: "")
        intent.putExtra("source", "VideoBFragment")
        startActivity(intent)
    }

    /**
     * Rebuilds everything from categoryList. removeAllTabs and clearOnTabSelectedListeners let a
     * second call, for example after setTabId, run without duplicate tabs or listeners. Order:
     * tabs, listener, custom views, indicator, grid, pager.
     */
    private fun setupTabLayout() {
        LogUtils.d("VideoBFragment", "开始设置TabLayout，分类数量: ${categoryList.size}")
        
        // 先清空现有的Tab，避免重复添加
        binding?.tabLayout?.removeAllTabs()
        
        // 设置二级分类Tab
        categoryList.forEach { category ->
            val tab = binding?.tabLayout?.newTab()?.setText(category.name)
            binding?.tabLayout?.addTab(tab!!)
        }
        
        // 设置Tab点击事件（先移除上次设置时注册的监听）
        binding?.tabLayout?.clearOnTabSelectedListeners()
        // The listener is attached after the tabs are added. TabLayout auto-selects the first tab
        // added to an empty layout, so that initial selection fires no callback and reports no
        // category event.
        binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // 获取tab的position
                val position = tab.position
                // A position outside categoryList is skipped for category work, for example while
                // setTabId has emptied the list, but the tab still gets its selected styling
                // below.
                if (position < categoryList.size) {
                    val categoryId = categoryList[position].id ?: 0L
                    selectedCategoryPosition = position
                    LogUtils.d("VideoBFragment", "选中Tab: ${categoryList[position].name}, categoryId: $categoryId, position: $position")
                    // 友盟事件上报：分类点击
                    UmengEventTracker.trackVideoClick(
                        requireContext(),
                        "category",
                        null,
                        null,
                        null,
                        categoryId.toString()
                    )
                    // 切换ViewPager2的当前页面
                    binding?.viewPager?.setCurrentItem(position, true)
                    
                    // 同步AllTabsAdapter的选中状态
                    if (this@VideoBFragment::allTabsAdapter.isInitialized) {
                        // allTabsAdapter is lateinit, and reading it before setupAllTabsAdapter
                        // first runs would throw UninitializedPropertyAccessException. The
                        // isInitialized check avoids that.
                        allTabsAdapter.setSelectedIndex(position)
                    }
                    
                    // 重置分页状态，确保新分类可以正常加载
                    currentPage = 1
                    hasMoreData = true
                    isLoading = false
                    adapter.clear()
                    LogUtils.d("VideoBFragment", "Tab切换，重置状态：currentPage=$currentPage, hasMoreData=$hasMoreData, isLoading=$isLoading")
                    loadModuleDataWithCategory(categoryId, true)
                }
                // 修改Tab选中状态
                val customView = tab.customView
                // The selected look comes from the selected state of tv_tab. Custom views exist
                // only after setupCustomTabs, so before then customView is null and nothing
                // changes.
                val tabText = customView?.findViewById<TextView>(R.id.tv_tab)
                tabText?.isSelected = true
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                val tabText = customView?.findViewById<TextView>(R.id.tv_tab)
                tabText?.isSelected = false
            }

            // Reselecting a tab does nothing. This also ends the tab-to-pager-to-tab round trip
            // started in onPageSelected.
            override fun onTabReselected(tab: TabLayout.Tab) {
                // 不做处理
            }
        })

        
        // 设置自定义Tab视图
        setupCustomTabs()
        
        // 隐藏选中指示器
        binding?.tabLayout?.setSelectedTabIndicator(null)
        // A null drawable plus color 0, which is fully transparent in ARGB, removes the underline.
        // Selection then shows only through the tv_tab selected state.
        binding?.tabLayout?.setSelectedTabIndicatorColor(0) // 设置透明颜色
        
        // 初始化AllTabsAdapter
        setupAllTabsAdapter()
        
        LogUtils.d("VideoBFragment", "TabLayout设置完成")
        
        // 在TabLayout设置完成后设置ViewPager2
        setupViewPager()
    }
    
    /**
     * 设置自定义Tab视图
     */
    private fun setupCustomTabs() {
        // categoryList[i] is safe here because the tabs were just built from categoryList, so
        // tabCount equals its size.
        val tabCount = binding?.tabLayout?.tabCount ?: 0
        for (i in 0 until tabCount) {
            val tab = binding?.tabLayout?.getTabAt(i)
            // The layout is inflated with no parent because the TabLayout places the view itself
            // once it is set as customView.
            val customView = LayoutInflater.from(requireContext()).inflate(R.layout.item_tab_custom, null)
            val tabText = customView.findViewById<TextView>(R.id.tv_tab)
            tabText.text = categoryList[i].name
            // Only the auto-selected first tab starts out styled as selected. With no tabs,
            // selectedTabPosition is -1 and no index matches.
            tabText.isSelected = binding?.tabLayout?.selectedTabPosition == i
            tab?.customView = customView
        }
    }
    
    /**
     * 设置AllTabsAdapter
     */
    private fun setupAllTabsAdapter() {
        // 准备Tab名称列表
        val tabNames = categoryList.map { it.name ?: "未知分类" }
        
        // 初始化AllTabsAdapter
        allTabsAdapter = AllTabsAdapter(tabNames, selectedCategoryPosition) { position ->
            if (position < categoryList.size) {
                // A grid tap mirrors a tab tap. It stores the position, selects the tab, moves the
                // pager, syncs the grid, resets paging and closes the overlay.
                val categoryId = categoryList[position].id ?: 0L
                // The category event is reported here only when the tapped entry is already the
                // selected tab. Otherwise select() below runs onTabSelected, which reports it, so
                // each tap reports exactly once.
                selectedCategoryPosition = position
                // 友盟事件上报：分类点击（切到别的Tab时由onTabSelected上报）
                if (binding?.tabLayout?.selectedTabPosition == position) UmengEventTracker.trackVideoClick(
                    requireContext(),
                    "category",
                    null,
                    null,
                    null,
                    categoryId.toString()
                )
                // 更新Tab选中状态
                binding?.tabLayout?.getTabAt(position)?.select()
                
                // 切换ViewPager2的当前页面
                binding?.viewPager?.setCurrentItem(position, true)
                
                // 同步AllTabsAdapter的选中状态
                allTabsAdapter.setSelectedIndex(position)
                
                // 重置分页状态，确保新分类可以正常加载
                currentPage = 1
                // When select() has just run onTabSelected for a different tab, these resets and
                // the pager switch happen a second time with the same values.
                hasMoreData = true
                
                adapter.clear()
                // 加载对应分类的数据
                loadModuleDataWithCategory(categoryId, true)
                // 隐藏覆盖层
                toggleAllTabsOverlay(false)
                LogUtils.d("VideoBFragment", "AllTabsAdapter点击Tab: ${categoryList[position].name}, categoryId: $categoryId, position: $position")
            }
        }
        
        // 将AllTabsAdapter设置到GridView中
        val gvAllTabs = binding?.root?.findViewById<GridView>(R.id.gvAllTabs)
        // Each setupTabLayout call replaces the grid's adapter with a newly built one that holds
        // the current names and selection.
        gvAllTabs?.adapter = allTabsAdapter
        
        // 设置全部Tab点击事件
        binding?.ivMoreTab?.let { ivMoreTab ->
            ClickUtils.setOnClickListener(ivMoreTab) {
                // 切换AllTabsOverlay的显示状态
                toggleAllTabsOverlay(true)
            }
        }
        
        // 设置关闭按钮点击事件
        val btnCloseAllTabs = binding?.root?.findViewById<LinearLayout>(R.id.btnCollapse)
        // The close button is wired only when the layout contains it, and it only hides the
        // overlay.
        if (btnCloseAllTabs != null) {
            ClickUtils.setOnClickListener(btnCloseAllTabs) {
                toggleAllTabsOverlay(false)
            }
        }
    }
    
    /**
     * 设置ViewPager2
     */
    private fun setupViewPager() {
        // Each page receives an empty list for its category, so the pager adapter starts with no
        // templates. The same tabId is passed to every page.
        LogUtils.d("VideoBFragment", "开始设置ViewPager2")
        
        // 准备分类名称和数据的映射
        // Keys are category names, so categories sharing a name, or several with a null name (all
        // keyed "未知分类"), collapse into one entry. For example, three categories with two null
        // names give two keys.
        val preLoadedData = mutableMapOf<String, List<SzkjModuleRespAPPVO>>()
        
        // 初始化空数据，让每个Fragment自己加载
        categoryList.forEach { category ->
            preLoadedData[category.name ?: "未知分类"] = emptyList()
        }
        
        // 初始化适配器
        viewPagerAdapter = VideoBCategoryPagerAdapter(
            requireActivity(),
            categoryList,
            preLoadedData,
            tabId
        )
        
        // 设置适配器
        binding?.viewPager?.adapter = viewPagerAdapter
        
        // 添加页面切换监听器
        binding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // A swipe selects the matching tab, which runs onTabSelected and asks the pager for
            // the page it already shows. Selecting an already selected tab only reaches
            // onTabReselected, so the loop stops after one pass.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position < categoryList.size) {
                    selectedCategoryPosition = position
                    
                    // 更新TabLayout的选中状态
                    binding?.tabLayout?.getTabAt(position)?.select()
                    
                    // 同步AllTabsAdapter的选中状态
                    if (this@VideoBFragment::allTabsAdapter.isInitialized) {
                        allTabsAdapter.setSelectedIndex(position)
                    }
                    
                    // 记录页面切换日志
                    LogUtils.d("VideoBFragment", "ViewPager2切换到页面: $position, 分类: ${categoryList[position].name}")
                }
            }
        })
        
        LogUtils.d("VideoBFragment", "ViewPager2设置完成")
    }
    
    /**
     * 切换AllTabsOverlay的显示状态
     */
    private fun toggleAllTabsOverlay(show: Boolean) {
        // Opening the overlay makes the tab strip and the more button INVISIBLE, which keeps their
        // space so the header does not shift. Closing restores them and makes the overlay GONE.
        val layoutAllTabsOverlay = binding?.root?.findViewById<LinearLayout>(R.id.layoutAllTabsOverlay)
        
        // 切换TabLayout和全部Tab按钮的显示状态
        binding?.tabLayout?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        binding?.ivMoreTab?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        
        layoutAllTabsOverlay?.visibility = if (show) View.VISIBLE else View.GONE
        LogUtils.d("VideoBFragment", "切换AllTabsOverlay显示状态: $show")
    }

    /**
     * currentPage, hasMoreData and isLoading are set back to 1, true and false by tab switches and
     * by setTabId.
     */
    private var currentPage = 1
    private val pageSize = 20
    private var hasMoreData = true
    /**
     * Property initializers run when the fragment is constructed, so this adapter already exists
     * before initView and before any tab callback can call clear on it.
     */
    private val adapter = TemplateAdapter({ module, position ->
        onModuleClick(module, position)
    }, "video")
    private var isLoading = false
    

    private fun setupPointsDisplay() {
        loadUserPoints()
    }
    
    /**
     * 获取用户积分信息
     */
    private fun loadUserPoints() {
        // A new PublicRepository is created for each request. A null user shows 0, and a failed
        // request also shows "0", so the field is never left blank after a response.
        val repository = PublicRepository()
        repository.getUserInfo(object : BaseRepository.OnResponseListener<SzkjUserRespAPPVO> {
            override fun onSuccess(userInfo: SzkjUserRespAPPVO?) {
                // 获取用户积分信息
                val userPoints = userInfo?.points ?: 0
                // 显示积分
                binding?.tvPointsValue?.text = userPoints.toString()
                LogUtils.d("VideoBFragment", "获取用户积分成功: $userPoints")
            }

            override fun onError(code: Int, errorMsg: String) {
                LogUtils.e("VideoBFragment", "获取用户积分失败: $errorMsg")
                // 默认显示0积分
                binding?.tvPointsValue?.text = "0"
            }
        })
    }
    
    /**
     * 刷新积分显示
     */
    fun refreshPoints() {
        // Public entry point that repeats the same request, letting the host update points without
        // rebuilding the screen.
        LogUtils.d("VideoBFragment", "刷新积分显示")
        loadUserPoints()
    }

    /**
     * 设置新的tabId并重新加载分类数据
     */
    fun setTabId(tabId: Long) {
        // Identical ids are ignored. Because a successful load replaces tabId with the first tab's
        // id, passing the original id again afterwards counts as a change: setTabId(2) loads,
        // tabId becomes 57, and a later setTabId(2) loads once more.
        if (this.tabId != tabId) {
            this.tabId = tabId
            LogUtils.d("VideoBFragment", "设置新的tabId: $tabId")
            currentPage = 1
            hasMoreData = true
            isLoading = false
            // Emptying the list right away makes the tab, pager and grid callbacks reject every
            // position until the new categories arrive.
            categoryList = emptyList()
            adapter.clear()
            loadCategoryData()
        }
    }
    
    /**
     * 根据是否为免费版本显示或隐藏积分和VIP标识
     */
    private fun updatePointsAndVipVisibility() {
        // Any exception thrown while changing visibility is logged and swallowed, so initView
        // continues to the points and category requests.
        try {
            val isFreeVersion = Const.isFree
            
            if (isFreeVersion) {
                // 免费版本：隐藏积分和VIP相关UI
                binding?.pointsContainer?.visibility = View.GONE
                binding?.homeVipImg?.visibility = View.GONE
                LogUtils.d("VideoBFragment", "免费版本：隐藏积分和VIP相关UI")
            } else {
                // 付费版本：显示积分和VIP相关UI
                binding?.pointsContainer?.visibility = View.VISIBLE
                binding?.homeVipImg?.visibility = View.VISIBLE
                LogUtils.d("VideoBFragment", "付费版本：显示积分和VIP相关UI")
            }
        } catch (e: Exception) {
            LogUtils.e("VideoBFragment", "更新积分和VIP UI显示时出错: ${e.message}")
        }
    }
    
    /**
     * 更新ViewPager2的数据源
     */
    private fun updateViewPagerData() {
        if (viewPagerAdapter != null) {
            val preLoadedData = mutableMapOf<String, List<SzkjModuleRespAPPVO>>()
            categoryList.forEach { category ->
                preLoadedData[category.name ?: "未知分类"] = emptyList()
            }
            
            viewPagerAdapter = VideoBCategoryPagerAdapter(
                requireActivity(),
                categoryList,
                preLoadedData,
                tabId
            )
            binding?.viewPager?.adapter = viewPagerAdapter
        }
    }
    
    // 更新KV列表数据
    private fun updateKvList(kvData: List<KvItem>, kvBannerList: List<SzkjModuleBannerRespAPPVO>) {
        LogUtils.d("VideoBFragment", "更新金刚位列表，数据数量: ${kvData.size}")
        
        // An empty list changes nothing, so the row keeps whatever adapter it had before. The
        // caller has already hidden the row in that case.
        if (kvData.isEmpty()) {
            LogUtils.w("VideoBFragment", "金刚位数据为空，不更新")
            return
        }
        
        // 创建新的KvAdapter
        val kvAdapter = KvAdapter(kvData) { position ->
            // 处理点击事件
            if (position < kvBannerList.size) {
                // The tapped position indexes the parallel banner list, and positions past its end
                // are ignored.
                val kvItem = kvBannerList[position]
                handleBannerClick(kvItem)
            }
        }
        
        // 设置LayoutManager为水平滚动，启用分页效果
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // A new horizontal LinearLayoutManager and KvAdapter replace the previous ones on every
        // banner load.
        binding?.rvKv?.layoutManager = layoutManager
        binding?.rvKv?.adapter = kvAdapter
        
        // 计算页数
        val itemCount = kvData.size
        // Ceiling division by 5: 11 items give (11 + 4) / 5 = 3 pages and 10 items give 2. The
        // result is only logged.
        val pageCount = (itemCount + 4) / 5 // 5 items per page, ceiling division
        
        // 添加SnapHelper实现分页滚动
        val snapHelper: SnapHelper = PagerSnapHelper()
        // PagerSnapHelper makes each fling settle on a single item instead of scrolling freely. The
        // helper from an earlier load is detached first, as a list takes only one fling listener.
        binding?.rvKv?.onFlingListener = null
        snapHelper.attachToRecyclerView(binding?.rvKv)
        
        LogUtils.d("VideoBFragment", "金刚位列表更新完成，adapter数量: ${kvAdapter.itemCount}, 页数: $pageCount")
    }
    
    // 处理金刚位跳转逻辑
    private fun handleBannerClick(bannerItem: SzkjModuleBannerRespAPPVO) {
        // In the row, type 1 opens more templates, 2 opens template detail, 3 opens the collection
        // page, 4 only logs and any other type shows a toast. This mapping differs from the header
        // carousel's.
        val bannerName = bannerItem.name
        val bannerType = bannerItem.type
        val relationParam = bannerItem.relationParam
        
        LogUtils.d("VideoBFragment", "点击金刚位: $bannerName, type: $bannerType, relationParam: $relationParam")
        // 友盟事件上报：Banner点击
        UmengEventTracker.trackVideoClick(
            requireContext(),
            "banner",
            null,
            bannerItem.id?.toString(),
            null,
            null
        )
        
        val typeValue = bannerItem.type ?: 0
        val relationParamValue = bannerItem.relationParam ?: ""
        
        // 根据banner的type字段定义跳转
        when (typeValue) {
            1 -> {
                // 更多模板页面
                LogUtils.d("VideoBFragment", "跳转到更多模板页面，relationParam: $relationParamValue")
                // Same lookup as the carousel: "20" among ids [10, 20, 30] gives position 1, and
                // an unparseable or unknown value falls back to position 0 with the first
                // category's id.
                val targetCategoryId = relationParamValue.toLongOrNull() ?: 0L
                
                // 根据targetCategoryId找到对应的分类position
                var targetCategoryPosition = -1
                for (i in categoryList.indices) {
                    if (categoryList[i].id == targetCategoryId) {
                        targetCategoryPosition = i
                        break
                    }
                }
                
                if (targetCategoryPosition >= 0) {
                    // 创建Intent跳转到MoreTemplateActivity
                    val intent = Intent(requireContext(), MoreTemplateActivity::class.java)
                    intent.putExtra("tabId", tabId)
                    intent.putExtra("source", "VideoBFragment")
                    intent.putExtra("selectedCategoryId", targetCategoryId)
                    intent.putExtra("selectedCategoryPosition", targetCategoryPosition)
                    startActivity(intent)
                    LogUtils.d("VideoBFragment", "跳转到更多模板页面，tabId: $tabId, categoryId: $targetCategoryId, position: $targetCategoryPosition")
                } else {
                    // 如果找不到对应分类，默认跳转到第一个分类
                    val firstCategoryId = categoryList.firstOrNull()?.id ?: 0L
                    // 创建Intent跳转到MoreTemplateActivity
                    val intent = Intent(requireContext(), MoreTemplateActivity::class.java)
                    intent.putExtra("tabId", tabId)
                    intent.putExtra("source", "VideoBFragment")
                    intent.putExtra("selectedCategoryId", firstCategoryId)
                    intent.putExtra("selectedCategoryPosition", 0)
                    startActivity(intent)
                    LogUtils.d("VideoBFragment", "未找到对应分类，使用第一个分类跳转，tabId: $tabId, categoryId: $firstCategoryId")
                }
            }
            2 -> {
            // 模板详情页面
            LogUtils.d("VideoBFragment", "跳转到模板详情页面，relationParam: $relationParamValue")
            val intent = Intent(requireContext(), TemplateDetailActivity::class.java)
            // relationParam is passed as the template id without parsing, and a null relationParam
            // becomes "".
            intent.putExtra("template_id", relationParamValue)
            intent.putExtra("template_title", bannerItem.name)
            intent.putExtra("source", "VideoBFragment")
            startActivity(intent)
            LogUtils.d("VideoBFragment", "跳转到模板详情页面: ${bannerItem.name}")
        }
            // One tap on a type 3 item records two events: the "banner" event above and this
            // "collect" event with relationParam.
            3 -> {
                // Banner集合页面
                UmengEventTracker.trackVideoClick(
                    requireContext(),
                    "collect",
                    null,
                    null,
                    relationParamValue
                )
                val intent = Intent(requireContext(), BannerCollectionActivity::class.java)
                // Sends the whole row list with loadMode "moduleInfo". categoryId and moduleId
                // both receive the parsed relationParam, or 0 when it cannot be parsed.
                intent.putExtra("bannerList", ArrayList(kvBanners))
                intent.putExtra("source", "VideoBFragment")
                intent.putExtra("loadMode", "moduleInfo")
                intent.putExtra("parentId", tabId)
                intent.putExtra("categoryId", relationParamValue.toLongOrNull() ?: 0L)
                intent.putExtra("moduleId", relationParamValue.toLongOrNull() ?: 0L)
                intent.putExtra("moduleName", bannerItem.name ?: "")
                startActivity(intent)
                LogUtils.d("VideoBFragment", "跳转到Banner集合界面: ${bannerItem.name}")
            }
            4 -> {
                // 跳转到Web
                LogUtils.d("VideoBFragment", "跳转到Web页面")
            }
            else -> {
                // Unlike the carousel, where an unknown type is only logged, an unknown type here
                // also shows a toast to the user.
                LogUtils.w("VideoBFragment", "未知的Banner类型: $typeValue")
                // 显示默认提示
                ToastUtil.show(requireContext(), "功能暂不可用")
            }
        }
    }
}
