/*
 * Shows the ByRecyclerView "no more data" footer, then later hides it and resets load-more. The
 * show methods call loadMoreEnd and post a delayed hide on a main-thread Handler. The hide calls
 * loadMoreComplete, stops refreshing, and then, on the view's own queue, disables load-more and
 * re-enables it 100 ms later. resetLoadMoreListener runs a similar chain of disable, re-enable and
 * reattach, with gaps of 200 ms and 100 ms. Only tasks posted through the shared handler can be
 * removed by cancelAllAutoHideTasks; steps posted on the view itself cannot.
 */
package com.norrarix.hyshow.utils

import android.os.Handler
import android.os.Looper
import com.norrarix.hyshow.ad.AppLogger
import me.jingbin.library.ByRecyclerView

/**
 * ByRecyclerView"没有更多数据了"视图自动隐藏工具类
 *
 * 功能：显示"没有更多数据了"提示后，自动在指定延迟后隐藏该视图
 */
object LoadMoreEndHelper {

    /**
     * Calls with one or two arguments resolve to the first show overload, because Kotlin prefers
     * the candidate that needs no defaulted parameter. The listener overload is reached only when
     * the listener is passed.
     */
    private const val DEFAULT_HIDE_DELAY = 2000L // 默认2秒后自动隐藏
    /**
     * The main looper makes the delayed hides run on the UI thread, whichever thread posted them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 显示"没有更多数据了"并在指定延迟后自动隐藏
     *
     * @param recyclerView ByRecyclerView 实例
     * @param delayMillis 延迟时间（毫秒），默认2000毫秒
     */
    @JvmStatic
    fun showLoadMoreEndWithAutoHide(recyclerView: ByRecyclerView, delayMillis: Long = DEFAULT_HIDE_DELAY) {
        // 显示"没有更多数据了"
        recyclerView.loadMoreEnd()

        // 延迟后自动隐藏并重置状态
        handler.postDelayed({ autoHideLoadMoreEnd(recyclerView) }, delayMillis)
    }

    /**
     * 显示"没有更多数据了"并在指定延迟后自动隐藏，隐藏后回调监听器
     *
     * @param recyclerView ByRecyclerView 实例
     * @param delayMillis 延迟时间（毫秒）
     * @param loadMoreListener 加载更多监听器，隐藏后回调
     */
    @JvmStatic
    fun showLoadMoreEndWithAutoHide(
        recyclerView: ByRecyclerView,
        delayMillis: Long,
        loadMoreListener: (() -> Unit)? = null
    ) {
        // 显示"没有更多数据了"
        recyclerView.loadMoreEnd()

        // 延迟后自动隐藏并回调监听器
        handler.postDelayed(
            { hideAndNotifyLoadMore(recyclerView, loadMoreListener) },
            delayMillis
        )
    }

    /**
     * 取消所有待执行的自动隐藏任务
     */
    @JvmStatic
    fun cancelAllAutoHideTasks() {
        // 移除所有待执行的任务
        handler.removeCallbacksAndMessages(null)
        // removeCallbacksAndMessages(null) drops every pending hide from both show methods at
        // once, for any list.
        LogUtils.d("LoadMoreEndHelper", "已取消所有自动隐藏任务")
    }

    /**
     * 隐藏"没有更多数据了"提示并重置加载更多状态
     *
     * @param recyclerView ByRecyclerView 实例
     */
    @JvmStatic
    fun hideLoadMoreEnd(recyclerView: ByRecyclerView) {
        try {
            // 调用 loadMoreComplete() 隐藏提示
            recyclerView.loadMoreComplete()
            // With the default delay, the footer is hidden and refreshing stops at 2000 ms.
            // Load-more is disabled on the next pass of the view's queue and re-enabled about 100
            // ms after that.
            recyclerView.setRefreshing(false)

            // 再通过 post 重置加载更多状态
            recyclerView.post { disableLoadMoreThenReset(recyclerView) }

            LogUtils.d("LoadMoreEndHelper", "成功隐藏'没有更多数据了'提示并开始重置状态")
        } catch (e: Exception) {
            AppLogger.logError("隐藏提示失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 禁用加载更多功能然后重新启用（用于重置状态）
     * @param recyclerView ByRecyclerView 实例
     */
    private fun disableLoadMoreThenReset(recyclerView: ByRecyclerView) {
        try {
            recyclerView.setLoadMoreEnabled(false)
            // Re-enabling is posted on the view, so once this runs, cancelAllAutoHideTasks cannot
            // stop it.
            recyclerView.postDelayed({ reenableLoadMore(recyclerView) }, 100)
            LogUtils.d("LoadMoreEndHelper", "开始重置加载更多状态")
        } catch (e: Exception) {
            AppLogger.logError("重置状态失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 重新启用加载更多功能，并延迟重新设置监听器
     * @param recyclerView ByRecyclerView 实例
     * @param loadMoreListener 加载更多监听器
     */
    @Suppress("TooGenericExceptionCaught")
    private fun restoreLoadMoreListener(
        recyclerView: ByRecyclerView,
        loadMoreListener: () -> Unit,
    ) {
        try {
            // 重新启用加载更多功能
            recyclerView.setLoadMoreEnabled(true)
            LogUtils.d("LoadMoreEndHelper", "重新启用加载更多功能成功")

            // 延迟后重新设置监听器
            recyclerView.postDelayed({ attachLoadMoreListener(recyclerView, loadMoreListener) }, 100)

        } catch (e: Exception) {
            AppLogger.logError("重新启用加载更多功能失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 隐藏"没有更多数据了"并回调监听器
     * @param recyclerView ByRecyclerView 实例
     * @param loadMoreListener 加载更多监听器
     */
    private fun hideAndNotifyLoadMore(
        recyclerView: ByRecyclerView,
        loadMoreListener: (() -> Unit)?,
    ) {
        // The listener runs right after hideLoadMoreEnd returns, before the posted disable and
        // re-enable take effect. It still runs if hiding fails, because hideLoadMoreEnd catches
        // its own exceptions.
        try {
            // 隐藏"没有更多数据了"
            hideLoadMoreEnd(recyclerView)

            // 如果提供了监听器，立即回调一次
            loadMoreListener?.invoke()

        } catch (e: Exception) {
            AppLogger.logError("自动隐藏失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 自动隐藏"没有更多数据了"提示
     *
     * @param recyclerView ByRecyclerView 实例
     */
    @Suppress("TooGenericExceptionCaught")
    private fun autoHideLoadMoreEnd(recyclerView: ByRecyclerView) {
        try {
            hideLoadMoreEnd(recyclerView)
        } catch (e: Exception) {
            AppLogger.logError("自动隐藏失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 输出默认隐藏延迟时间的日志（不修改默认值）
     *
     * @param delayMillis 延迟时间（毫秒）
     */
    @JvmStatic
    fun setDefaultHideDelay(delayMillis: Long) {
        AppLogger.logValue("设置默认隐藏延迟时间: ", delayMillis, "ms", "LoadMoreEndHelper")
    }

    /**
     * 重新设置加载更多监听器（用于重置状态）
     *
     * 此方法会封装延迟逻辑，调用方无需自己添加Handler
     *
     * @param recyclerView ByRecyclerView 实例
     * @param loadMoreListener 加载更多监听器
     */
    @JvmStatic
    fun resetLoadMoreListener(recyclerView: ByRecyclerView, loadMoreListener: () -> Unit) {
        // Load-more is turned off immediately, back on after 200 ms, and the listener is attached
        // about 100 ms after that. Load-more events in roughly the first 300 ms therefore do not
        // reach the new listener.
        try {
            // 先禁用加载更多功能
            recyclerView.setLoadMoreEnabled(false)

            // 延迟重新启用并设置监听器
            recyclerView.postDelayed({ restoreLoadMoreListener(recyclerView, loadMoreListener) }, 200)
            LogUtils.d("LoadMoreEndHelper", "开始重新设置加载更多监听器")

        } catch (e: Exception) {
            AppLogger.logError("重新设置加载更多监听器失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 重新启用加载更多功能
     *
     * 仅重新启用加载更多功能，不重新设置监听器
     *
     * @param recyclerView ByRecyclerView 实例
     */
    @Suppress("TooGenericExceptionCaught")
    private fun reenableLoadMore(recyclerView: ByRecyclerView) {
        try {
            recyclerView.setLoadMoreEnabled(true)
            LogUtils.d("LoadMoreEndHelper", "重新启用加载更多功能成功")
        } catch (e: Exception) {
            AppLogger.logError("重新启用加载更多功能失败: ", e.message, "LoadMoreEndHelper")
        }
    }

    /**
     * 触发加载更多监听器
     *
     * @param loadMoreListener 加载更多监听器
     */
    private fun invokeLoadMoreListener(loadMoreListener: () -> Unit) {
        loadMoreListener.invoke()
    }

    /**
     * 重新设置加载更多监听器
     */
    private fun attachLoadMoreListener(recyclerView: ByRecyclerView, loadMoreListener: () -> Unit) {
        // The library listener is a lambda calling invokeLoadMoreListener, so each load-more event
        // runs the caller's function once.
        try {
            // 重新添加加载更多监听器
            recyclerView.setOnLoadMoreListener { invokeLoadMoreListener(loadMoreListener) }
            LogUtils.d("LoadMoreEndHelper", "重新设置加载更多监听器成功")
        } catch (e: Exception) {
            AppLogger.logError("重新设置加载更多监听器失败: ", e.message, "LoadMoreEndHelper")
        }
    }
}
