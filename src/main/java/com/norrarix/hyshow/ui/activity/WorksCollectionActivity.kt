/*
 * Loads the user's works a page at a time from PublicRepository into a two-column grid.
 * loadWorkData stores each fetched page in loadedWorks, moves currentPage on, and posts
 * WorksCollectionRunnable with an action number to the UI thread. The companion functions then
 * copy loadedWorks into workList and update the views, so loadedWorks must be set before any of
 * them reads it. workList is the same list the adapter shows, so it is only changed in place, and
 * each change is followed by a notify call.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.zenvodex.xjps.databinding.ActivityWorksCollectionBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjUserOpusRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.WorkAdapter
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.LoadMoreEndHelper
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil

/**
 * 我的作品集：分页加载用户已完成的作品，下拉刷新、上拉加载更多，点击作品打开结果页
 */
class WorksCollectionActivity : BaseActivity<ActivityWorksCollectionBinding>() {

    private val publicRepository = PublicRepository()
    private val workList = ArrayList<SzkjUserOpusRespAPPVO>()
    /**
     * Keeps a reference to workList, not a copy, and sends a tap on an item to openWork.
     */
    private val adapter = WorkAdapter(workList) { openWork(it) }
    // 最近一次请求返回的一页数据，由结果回调放入列表
    private var loadedWorks: List<SzkjUserOpusRespAPPVO> = emptyList()
    /**
     * The last page that returned items; a load-more request asks for the page after it.
     */
    private var currentPage = 1

    override fun getViewBinding(inflater: LayoutInflater): ActivityWorksCollectionBinding =
        ActivityWorksCollectionBinding.inflate(inflater)

    override fun initView() {
        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = adapter
        // One listener instance serves both pull-to-refresh and load-more.
        val listener = WorksCollectionRefreshListener(this)
        binding.recyclerView.setOnRefreshListener(listener)
        binding.recyclerView.setOnLoadMoreListener(listener)
        loadWorkData(true)
    }

    private fun loadWorkData(refresh: Boolean) {
        // With currentPage 3, a refresh requests page 1 and a load-more requests page 4.
        val page = if (refresh) 1 else currentPage + 1
        LogUtils.d(TAG, "加载作品 page=$page refresh=$refresh")
        publicRepository.getWorksList(page, PAGE_SIZE, object : BaseRepository.OnResponseListener<List<SzkjUserOpusRespAPPVO>> {
            override fun onSuccess(data: List<SzkjUserOpusRespAPPVO>?) {
                loadedWorks = data ?: emptyList()
                // An empty page leaves currentPage unchanged, so after an empty page 4 the next
                // load-more asks for page 4 again.
                if (loadedWorks.isNotEmpty()) currentPage = page
                // 空页表示没有更多
                val action = when {
                    refresh && loadedWorks.isEmpty() -> 5
                    refresh -> 4
                    loadedWorks.isEmpty() -> 8
                    else -> 7
                }
                runOnUiThread(WorksCollectionRunnable(this@WorksCollectionActivity, action))
                // Every successful refresh queues a second runnable, with action 9, after the
                // first one.
                if (refresh) runOnUiThread(WorksCollectionRunnable(this@WorksCollectionActivity, 9))
            }

            override fun onError(code: Int, msg: String) {
                LogUtils.e(TAG, "加载作品失败: $msg")
                // Refresh and load-more failures post the same action; the message is only logged.
                runOnUiThread(WorksCollectionRunnable(this@WorksCollectionActivity, 6))
            }
        })
    }

    private fun openWork(work: SzkjUserOpusRespAPPVO) {
        val images = ArrayList<String>()
        work.result?.let { images.add(it) }
        // Builds the image list with result first and no repeats, so result "a" with resultList
        // [a, b] gives [a, b].
        work.resultList?.forEach { if (it !in images) images.add(it) }
        // A type of 2 opens as video whatever the image count; otherwise two or more distinct
        // images make it multi-image, as with the [a, b] list above.
        val type = when {
            work.type == 2L -> CreationProgressActivity.TYPE_VIDEO
            images.size > 1 -> CreationProgressActivity.TYPE_MULTI_IMAGE
            else -> CreationProgressActivity.TYPE_SINGLE_IMAGE
        }
        startActivity(Intent(this, CreationResultActivity::class.java).apply {
            putExtra("result_type", type)
            putExtra("result_id", work.result ?: "")
            putExtra("result_title", work.name ?: "")
            putStringArrayListExtra("result_images", images)
        })
    }

    companion object {
        private const val TAG = "WorksCollectionActivity"
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun updateWorkList(activity: WorksCollectionActivity) = activity.adapter.notifyDataSetChanged()

        @JvmStatic
        fun updateEmptyView(activity: WorksCollectionActivity) {
            // The empty view shows exactly when workList has no items, so the list must be updated
            // before this runs.
            activity.binding.emptyView.visibility = if (activity.workList.isEmpty()) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun stopRefreshing(activity: WorksCollectionActivity) = activity.binding.recyclerView.setRefreshing(false)

        @JvmStatic
        fun scrollToTop(activity: WorksCollectionActivity) = activity.binding.recyclerView.scrollToPosition(0)

        @JvmStatic
        fun onLoadMoreWorks(activity: WorksCollectionActivity) = activity.loadWorkData(false)

        @JvmStatic
        fun onRefreshWorks(activity: WorksCollectionActivity) = activity.loadWorkData(true)

        @JvmStatic
        fun showLoadedWorks(activity: WorksCollectionActivity) {
            // On the refresh path the old items are dropped, the new page is shown, and the list
            // jumps back to the top.
            activity.workList.clear()
            activity.workList.addAll(activity.loadedWorks)
            updateWorkList(activity)
            updateEmptyView(activity)
            scrollToTop(activity)
        }

        @JvmStatic
        fun showEmptyWorks(activity: WorksCollectionActivity) {
            activity.workList.clear()
            updateWorkList(activity)
            updateEmptyView(activity)
        }

        @JvmStatic
        fun showLoadFailure(activity: WorksCollectionActivity) {
            // Items already on screen stay; only the refresh spinner stops and the empty view is
            // checked again.
            ToastUtil.show(activity, "加载失败，请稍后重试")
            stopRefreshing(activity)
            updateEmptyView(activity)
        }

        @JvmStatic
        fun appendMoreWorks(activity: WorksCollectionActivity) {
            // With 20 items shown and 20 more loaded, the new items are reported as inserted at
            // positions 20 to 39.
            val start = activity.workList.size
            activity.workList.addAll(activity.loadedWorks)
            activity.adapter.notifyItemRangeInserted(start, activity.loadedWorks.size)
            activity.binding.recyclerView.loadMoreComplete()
        }

        @JvmStatic
        fun finishLoadMore(activity: WorksCollectionActivity) {
            ToastUtil.show(activity, "没有更多作品了")
            LoadMoreEndHelper.showLoadMoreEndWithAutoHide(activity.binding.recyclerView)
        }

        @JvmStatic
        fun finishRefresh(activity: WorksCollectionActivity) = stopRefreshing(activity)
    }
}
