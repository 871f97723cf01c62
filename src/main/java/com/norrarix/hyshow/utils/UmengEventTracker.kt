package com.norrarix.hyshow.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent

/**
 * 友盟事件上报：事件 process_page / process_click / video_click / pay_page / pay_click，空值参数不上报。
 */
object UmengEventTracker {
    private const val TAG = "UmengEventTracker"

    fun trackProcessPage(context: Context, pageName: String, templateId: String?) =
        track(context, "process_page", "page" to pageName, "template_id" to templateId)

    fun trackProcessClick(context: Context, element: String, templateId: String?) =
        track(context, "process_click", "element" to element, "template_id" to templateId)

    fun trackVideoClick(
        context: Context,
        element: String,
        templateId: String? = null,
        bannerId: String? = null,
        collectId: String? = null,
        categoryId: String? = null
    ) = track(
        context, "video_click", "element" to element, "template_id" to templateId, "banner_id" to bannerId,
        "collect_id" to collectId, "category_id" to categoryId
    )

    fun trackPayPage(context: Context, pageName: String, source: String?, templateId: String?, collectId: String?, goodsId: String?) =
        track(
            context, "pay_page", "page" to pageName, "source" to source, "template_id" to templateId,
            "collect_id" to collectId, "goods_id" to goodsId
        )

    fun trackPayClick(context: Context, element: String, templateId: String?, collectId: String?, goodsId: String?) =
        track(context, "pay_click", "element" to element, "template_id" to templateId, "collect_id" to collectId, "goods_id" to goodsId)

    private fun track(context: Context, eventId: String, vararg params: Pair<String, String?>) {
        try {
            val map = HashMap<String, Any>()
            params.forEach { (k, v) -> if (v != null) map[k] = v }
            LogUtils.d(TAG, "$eventId $map")
            MobclickAgent.onEventObject(context, eventId, map)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "事件上报失败: ${e.message}")
        }
    }
}
