/*
 * Shows one category's templates in a horizontal list and pages through them together with the
 * host activity. The fragment never fetches data itself: scrolling near the end bumps the page and
 * asks an OnLoadMoreListener host, and the host answers through setTemplateData, or through
 * resetLoadingState when a request fails. isLoading, currentPage and hasMoreData are shared by
 * these calls. Every request started by loadTemplateData or by a scroll must be answered by one of
 * those two calls, or no further pages load. Item clicks go to the callback given at creation, or
 * else to a TemplateItemClickAction built on a VestEightActivity host.
 */
package com.norrarix.hyshow.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvodex.xjps.databinding.FragmentVestEightCategoryBinding
import com.norrarix.hyshow.base.BaseFragment
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.ui.activity.TemplateItemClickAction
import com.norrarix.hyshow.ui.activity.VestEightActivity
import com.norrarix.hyshow.ui.adapter.HorizontalTemplateAdapter
import com.norrarix.hyshow.utils.LogUtils
import kotlin.collections.emptyList

class VestEightCategoryFragment : BaseFragment<FragmentVestEightCategoryBinding>() {

    /**
     * Readable from outside but set only from the arguments in initView; both stay 0 until then
     * and are sent with every load-more request.
     */
    var categoryId: Long = 0L
        private set
    var tabId: Long = 0L
        private set
    private var categoryName: String = ""
    private var onItemClick: ((SzkjModuleRespAPPVO, Int) -> Unit)? = null
    
    /**
     * One-based page last requested or delivered; loadMoreTemplateData increments it before
     * asking, so the host receives the new page number.
     */
    private var currentPage = 1
    /**
     * Cleared only when setTemplateData receives an empty list; loadTemplateData sets it back to
     * true.
     */
    private var hasMoreData = true
    /**
     * Blocks overlapping requests; set when a request starts and cleared only by setTemplateData
     * or resetLoadingState.
     */
    private var isLoading = false
    
    private var templateAdapter: HorizontalTemplateAdapter? = null

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_TAB_ID = "tab_id"
        private const val ARG_CATEGORY_NAME = "category_name"

        fun newInstance(
            categoryId: Long,
            tabId: Long,
            categoryName: String,
            onItemClick: ((SzkjModuleRespAPPVO, Int) -> Unit)? = null
        ): VestEightCategoryFragment {
            val fragment = VestEightCategoryFragment()
            val args = Bundle().apply {
                putLong(ARG_CATEGORY_ID, categoryId)
                putLong(ARG_TAB_ID, tabId)
                putString(ARG_CATEGORY_NAME, categoryName)
            }
            fragment.arguments = args
            // The callback lives only in this field, not in the arguments; a fragment recreated
            // from its arguments alone hands clicks to its VestEightActivity host instead.
            fragment.onItemClick = onItemClick
            return fragment
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVestEightCategoryBinding {
        return FragmentVestEightCategoryBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // Without arguments the fields keep their defaults of 0, 0 and an empty name.
        arguments?.let {
            categoryId = it.getLong(ARG_CATEGORY_ID, 0L)
            tabId = it.getLong(ARG_TAB_ID, 0L)
            categoryName = it.getString(ARG_CATEGORY_NAME, "")
        }
        
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // 设置 RecyclerView
        val manager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding?.rvGallery?.layoutManager = manager

        // 设置适配器
        val adapter = HorizontalTemplateAdapter { module, position ->
            (onItemClick ?: (activity as? VestEightActivity)?.let { TemplateItemClickAction(it) })?.invoke(module, position)
        }
        templateAdapter = adapter
        binding?.rvGallery?.adapter = adapter

        // 添加滚动监听，当接近末尾时加载更多数据
        binding?.rvGallery?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // Example: with 20 items, loading starts once position 17 is visible; with no
                // layout manager, -1 >= -3 also passes the check.
                val lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: -1
                val totalItemCount = layoutManager?.itemCount ?: 0
                
                // 当滑动到倒数第3个item时加载更多数据（提前加载）
                if (lastVisibleItem >= totalItemCount - 3 && !isLoading && hasMoreData) {
                    LogUtils.d("VestEightCategoryFragment", "触发加载更多模板")
                    loadMoreTemplateData()
                }
            }
        })
    }
    
    /**
     * 加载更多模板数据
     */
    private fun loadMoreTemplateData() {
        LogUtils.d("VestEightCategoryFragment", "加载更多模板数据，当前页: $currentPage")
        if (isLoading || !hasMoreData) {
            LogUtils.d("VestEightCategoryFragment", "正在加载中或没有更多数据，跳过")
            return
        }
        
        // Set before the host is asked, because onScrolled fires repeatedly and would otherwise
        // send duplicate requests. If the host is not an OnLoadMoreListener, nothing is sent and
        // the flag stays set until a reset.
        isLoading = true
        currentPage++
        
        // 向父Activity请求加载更多数据
        (activity as? OnLoadMoreListener)?.let {
            it.onLoadMore(categoryId, tabId, currentPage)
        }
    }

    /**
     * 检查是否有数据
     */
    fun hasData(): Boolean {
        return templateAdapter != null && templateAdapter!!.itemCount > 0
    }

    /**
     * 加载模板数据
     */
    fun loadTemplateData() {
        LogUtils.d("VestEightCategoryFragment", "开始加载模板数据，categoryId: $categoryId, tabId: $tabId")
        if (isLoading) {
            LogUtils.d("VestEightCategoryFragment", "正在加载中，跳过")
            return
        }

        // Before initView there is no adapter, so the call returns without changing any state.
        if (templateAdapter == null) {
            LogUtils.d("VestEightCategoryFragment", "templateAdapter 尚未初始化，跳过")
            return
        }

        // Only marks page 1 as loading and clears the list; the caller must fetch page 1 itself
        // and hand it to setTemplateData.
        isLoading = true
        currentPage = 1
        hasMoreData = true
        
        // 清空现有数据
        templateAdapter?.setData(emptyList())
    }

    /**
     * 重置加载状态
     */
    fun resetLoadingState() {
        isLoading = false
        // Undoes the increment from loadMoreTemplateData so the next scroll retries the same page,
        // e.g. a failed page 3 returns currentPage to 2; page 1 is never lowered.
        if (currentPage > 1) {
            currentPage--
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore(categoryId: Long, tabId: Long, page: Int)
    }
    
    /**
     * 设置模板数据
     */
    fun setTemplateData(moduleList: List<SzkjModuleRespAPPVO>, currentPage: Int) {
        LogUtils.d("VestEightCategoryFragment", "设置模板数据，数量: ${moduleList.size}, page: $currentPage")
        
        if (templateAdapter == null) {
            LogUtils.d("VestEightCategoryFragment", "templateAdapter 尚未初始化，跳过")
            return
        }
        
        isLoading = false
        // The page number from the host replaces the local count.
        this.currentPage = currentPage
        
        // An empty page stops further paging and leaves the list as it is, so a first page that is
        // empty stays cleared by loadTemplateData.
        if (moduleList.isEmpty()) {
            hasMoreData = false
            LogUtils.d("VestEightCategoryFragment", "没有更多数据")
            return
        }
        
        // Page 1 replaces the list; any later page is appended.
        if (currentPage == 1) {
            templateAdapter?.setData(moduleList)
        } else {
            templateAdapter?.addData(moduleList)
        }
    }
    
    /**
     * 更新模板选中状态
     */
    fun updateTemplateSelection(selectedModuleId: Long?) {
        // Passed straight to the adapter, which decides how the selection is shown.
        templateAdapter?.selectedModuleId = selectedModuleId
    }
}
