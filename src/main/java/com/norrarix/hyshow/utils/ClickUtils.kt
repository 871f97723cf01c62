/*
 * Debounced click wiring that keeps its timing state in each view's tag, so every view is
 * throttled on its own.
 */
package com.norrarix.hyshow.utils

import android.os.SystemClock
import android.view.View

object ClickUtils {
    private const val INTERVAL_MS = 500L

    /** 防抖点击：与上次有效点击间隔不足 500ms 的点击被忽略（上次时间存于 view 的 tag） */
    fun setOnClickListener(view: View, action: () -> Unit) {
        view.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            val last = v.getTag(com.zenvodex.xjps.R.id.click_last_time) as? Long
            // A dropped click leaves the stored time unchanged, so taps at 0, 300 and 600 ms fire
            // at 0 and 600.
            if (last != null && now - last < INTERVAL_MS) return@setOnClickListener
            v.setTag(com.zenvodex.xjps.R.id.click_last_time, now)
            action()
        }
    }
}
