/*
 * Shows one video category as a two-column staggered grid of modules that are fetched page by page
 * from PublicRepository, and opens a detail screen when one is tapped. newInstance seeds the
 * arguments and an optional preloaded list. initView reads the arguments, builds the grid, and
 * then either shows the preloaded list as page 1 or requests page 1. Pull-to-refresh and load-more
 * both go through loadModuleData, which uses isLoading as a one-request gate and currentPage as
 * the next page to ask for. The callback replaces the rows on a refresh or page 1, appends them
 * otherwise, and advances the page only when rows came back.
 */
package com.norrarix.hyshow.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zenvodex.xjps.databinding.FragmentVideoBCategoryBinding
import com.norrarix.hyshow.base.BaseFragment
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.activity.TemplateDetailActivity
import com.norrarix.hyshow.ui.adapter.TemplateAdapter
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.UmengEventTracker

/**
 * 视频B分类Fragment
 */
class VideoBCategoryFragment : BaseFragment<FragmentVideoBCategoryBinding>() {
    
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVideoBCategoryBinding {
        // Inflates with attachToRoot false, so the fragment machinery, not this call, attaches the
        // root view.
        return FragmentVideoBCategoryBinding.inflate(inflater, container, false)
    }
    
    /**
     * Read from arguments in initView, with an empty string when absent; it is used only in log
     * output.
     */
    private var categoryName: String = ""
    /**
     * tabId and categoryId are sent with every page request and fall back to 0 when the argument
     * is missing.
     */
    private var tabId: Long = 0
    private var categoryId: Long = 0
    /**
     * Mirrors what the adapter shows: it is replaced by refresh or page-1 results and grown by
     * concatenation on later pages.
     */
    private var moduleList: List<SzkjModuleRespAPPVO> = emptyList()
    /**
     * Created in setupRecyclerView, so updateData or a callback that runs before initView would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: TemplateAdapter
    
    // 后端分页参数
    var currentPage: Int = 1
    /**
     * Sent as the request size only; the returned count is never compared with it.
     */
    private val pageSize: Int = 20 // 每页固定20个
    var hasMoreData: Boolean = true
    /**
     * Gate against overlapping requests: set in loadModuleData and cleared in both callbacks.
     */
    var isLoading: Boolean = false
    
    private val publicRepository: PublicRepository = PublicRepository()
    
    companion object {
        private const val ARG_CATEGORY_NAME = "category_name"
        private const val ARG_TAB_ID = "tab_id"
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_MODULE_LIST = "module_list"
        
        /**
         * 创建Fragment实例
         * @param categoryName 分类名称
         * @param moduleList 模块列表
         * @param tabId Tab ID
         * @param categoryId 分类ID
         */
        fun newInstance(
            categoryName: String,
            moduleList: List<SzkjModuleRespAPPVO>,
            tabId: Long,
            categoryId: Long
        ): VideoBCategoryFragment {
            // Only the name and ids go into the Bundle; the list is assigned straight to the field
            // of this instance.
            val fragment = VideoBCategoryFragment()
            val args = Bundle()
            args.putString(ARG_CATEGORY_NAME, categoryName)
            args.putLong(ARG_TAB_ID, tabId)
            args.putLong(ARG_CATEGORY_ID, categoryId)
            fragment.arguments = args
            // 直接设置数据，确保在initView之前就有数据
            fragment.moduleList = moduleList
            fragment.tabId = tabId
            fragment.categoryId = categoryId
            return fragment
        }
    }
    
    override fun initView() {
        // Re-reads tabId and categoryId with the same values newInstance already placed in the
        // fields.
        arguments?.let {
            categoryName = it.getString(ARG_CATEGORY_NAME, "")
            tabId = it.getLong(ARG_TAB_ID, 0L)
            categoryId = it.getLong(ARG_CATEGORY_ID, 0L)
            // moduleList已经在newInstance中直接设置，这里不需要再设置
        }
        
        LogUtils.d("VideoBCategoryFragment", "initView被调用，分类: $categoryName, tabId: $tabId, categoryId: $categoryId")
        
        // Must run before adapter.setData below, because the adapter is created inside it.
        setupRecyclerView()
        
        // 首次进入时调用后端接口
        if (moduleList.isEmpty()) {
            LogUtils.d("VideoBCategoryFragment", "初始数据为空，开始加载数据")
            // refresh=true resets the page to 1, so the result replaces whatever the adapter
            // holds.
            loadModuleData(true)
        } else {
            LogUtils.d("VideoBCategoryFragment", "初始数据不为空，数量: ${moduleList.size}")
            adapter.setData(moduleList)
            // The preloaded list is page 1, so the first load-more asks for page 2.
            currentPage++
        }
        
        LogUtils.d("VideoBCategoryFragment", "初始状态：currentPage=$currentPage, hasMoreData=$hasMoreData, isLoading=$isLoading")
    }
    
    /**
     * 更新数据
     */
    fun updateData(newModuleList: List<SzkjModuleRespAPPVO>) {
        // Swaps the rows without touching currentPage or hasMoreData, so a later load-more
        // continues from the existing page counter.
        moduleList = newModuleList
        adapter.setData(moduleList)
    }

    /**
     * 加载模块数据
     * @param refresh 是否刷新（重置页码）
     */
    private fun loadModuleData(refresh: Boolean = false) {
        // Both the refresh and load-more listeners can fire while a request is in flight, so a
        // second call returns here without a request.
        if (isLoading) {
            LogUtils.d("VideoBCategoryFragment", "正在加载中，跳过重复请求")
            return
        }
        
        if (refresh) {
            currentPage = 1
            hasMoreData = true
            LogUtils.d("VideoBCategoryFragment", "刷新模式，重置页码为1")
        }
        
        // Set before the call, so any trigger that arrives during the request hits the check
        // above.
        isLoading = true
        LogUtils.d("VideoBCategoryFragment", "开始加载数据，分类: $categoryName, 页码: $currentPage, 刷新: $refresh")
        
        LogUtils.d("VideoBCategoryFragment", "使用categoryId: $categoryId, tabId: $tabId")
        
        publicRepository.getModuleList(
            currentPage,
            pageSize,
            tabId,
            categoryId,
            object : BaseRepository.OnResponseListener<List<SzkjModuleRespAPPVO>> {
                override fun onSuccess(data: List<SzkjModuleRespAPPVO>?) {
                    // Cleared first on success, matching onError, so the next refresh or load-more
                    // can proceed.
                    isLoading = false
                    // Binding calls use ?. and are skipped when the view binding is null, while
                    // the adapter is still updated.
                    binding?.recyclerView?.setRefreshing(false)
                    
                    // A null payload is handled as an empty page.
                    val validData = data ?: emptyList()
                    
                    LogUtils.d("VideoBCategoryFragment", "数据加载成功，数量: ${validData.size}, 当前页: $currentPage")
                    
                    // currentPage==1 also replaces rows on a non-refresh call. For example, if the
                    // first request errors, the page stays 1, and a later load-more still replaces
                    // rather than appends.
                    if (refresh || currentPage == 1) {
                        // 刷新或首次加载，替换数据
                        moduleList = validData
                        LogUtils.d("VideoBCategoryFragment", "准备调用adapter.setData，数据数量: ${validData.size}")
                        
                        // 打印前几个数据的详细信息
                        validData.take(3).forEachIndexed { index, module ->
                            LogUtils.d("VideoBCategoryFragment", "数据[$index]: name='${module.name}', id=${module.id}")
                        }
                        
                        adapter.setData(validData)
                        LogUtils.d("VideoBCategoryFragment", "adapter.setData调用完成")
                    } else {
                        // 加载更多，追加数据
                        moduleList = moduleList + validData
                        LogUtils.d("VideoBCategoryFragment", "准备调用adapter.addData，新增数量: ${validData.size}, 总数量: ${moduleList.size}")
                        
                        // 打印新增的数据
                        validData.take(3).forEachIndexed { index, module ->
                            LogUtils.d("VideoBCategoryFragment", "新增数据[$index]: name='${module.name}', id=${module.id}")
                        }
                        
                        adapter.addData(validData)
                        LogUtils.d("VideoBCategoryFragment", "adapter.addData调用完成")
                    }
                    
                    // 强制刷新UI显示
                    binding?.recyclerView?.post {
                        LogUtils.d("VideoBCategoryFragment", "开始强制刷新UI")
                        adapter.notifyDataSetChanged()
                        LogUtils.d("VideoBCategoryFragment", "强制刷新UI完成")
                        LogUtils.d("VideoBCategoryFragment", "适配器当前数据数量: ${adapter.itemCount}")
                    }
                    
                    // 更新分页状态
                    if (validData.isEmpty()) {
                        LogUtils.d("VideoBCategoryFragment", "返回空数据，可能没有更多数据了")
                        binding?.recyclerView?.loadMoreComplete()
                    } else {
                        hasMoreData = true
                        // A page of 20 rows fetched as page 1 moves the counter to 2 for the next
                        // load-more.
                        currentPage++
                        LogUtils.d("VideoBCategoryFragment", "允许继续加载更多，下一页: $currentPage")
                        
                        binding?.recyclerView?.loadMoreComplete()
                    }
                }
                
                override fun onError(code: Int, msg: String) {
                    // The page counter is not changed on failure, so the next attempt retries the
                    // same page.
                    isLoading = false
                    binding?.recyclerView?.setRefreshing(false)
                    // 错误时也标记加载完成，避免界面卡住
                    binding?.recyclerView?.loadMoreComplete()
                    LogUtils.e("VideoBCategoryFragment", "数据加载失败: $msg")
                }
            }
        )
    }
    
    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // 使用StaggeredGridLayoutManager实现两列瀑布流布局
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.isItemPrefetchEnabled = true // 启用预取
        // Two vertical spans, each with its own item heights, so cells of different sizes pack
        // without aligned rows.
        binding?.recyclerView?.layoutManager = layoutManager
        
        // 内容类型为视频
        adapter = TemplateAdapter({ module, position ->
            onModuleClick(module, position)
        }, "video")
        
        // The adapter routes taps to onModuleClick and is told its content is of type "video".
        binding?.recyclerView?.adapter = adapter
        
        // 设置下拉刷新和加载更多监听器
        binding?.recyclerView?.setOnRefreshListener {
            // Pull-to-refresh always reloads from page 1.
            loadModuleData(true)
        }
        
        binding?.recyclerView?.setOnLoadMoreListener {
            LogUtils.d("VideoBCategoryFragment", "上拉加载更多被触发，isLoading: $isLoading")
            // loadModuleData repeats this check; checking here as well lets the else branch end
            // the footer state of the ignored trigger.
            if (!isLoading) {
                LogUtils.d("VideoBCategoryFragment", "开始加载更多数据")
                loadModuleData(false)
            } else {
                LogUtils.d("VideoBCategoryFragment", "正在加载中，跳过重复请求")
                // 如果正在加载，标记加载完成状态，避免界面卡住
                binding?.recyclerView?.loadMoreComplete()
            }
        }
        
        // 设置支持加载更多
        binding?.recyclerView?.setLoadMoreEnabled(true)
    }
    
    /**
     * 点击模块事件
     */
    private fun onModuleClick(module: SzkjModuleRespAPPVO, position: Int) {
        LogUtils.d("VideoBCategoryFragment", "点击模板: ${module.name}, position: $position")
        
        // A null id is passed through as null to the tracker.
        UmengEventTracker.trackVideoClick(requireContext(), "module", module.id?.toString())
        
        val intent = Intent(requireContext(), TemplateDetailActivity::class.java).apply {
            // A null id or name becomes an empty string extra, and source names this screen for
            // the detail activity.
            putExtra("template_id", module.id?.toString() ?: "")
            putExtra("template_title", module.name ?: "")
            putExtra("source", "VideoBCategoryFragment")
        }
        startActivity(intent)
    }
}
