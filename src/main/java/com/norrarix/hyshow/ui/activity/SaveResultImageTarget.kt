/*
 * Writes one Glide-loaded bitmap of a multi-image batch to the gallery through the activity. It
 * also updates counters that every target in the batch shares. Both the ready and the failed
 * callbacks increase savedCount, so whichever target brings it to totalCount dismisses the loading
 * dialog and shows the single closing toast.
 */
package com.norrarix.hyshow.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil
import kotlin.jvm.internal.Ref

/**
 * 图片保存目标
 * 用于保存结果图片到相册
 */
class SaveResultImageTarget(
    private val index: Int,
    private val activity: VestEightActivity,
    private val savedCount: Ref.IntRef,
    private val succeededCount: Ref.IntRef,
    private val totalCount: Int,
    private val imageUrl: String
) : SimpleTarget<Bitmap>() {

    /**
     * All targets in one batch share savedCount, which counts finished loads, and succeededCount,
     * which counts successful saves.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The index is 1-based in the name, so images saved in the same millisecond still get
        // distinct names, for example HyShow_<ms>_1.jpg and HyShow_<ms>_2.jpg.
        val fileName = "HyShow_${System.currentTimeMillis()}_${index + 1}.jpg"
        val success = activity.saveBitmapToGallery(resource, fileName)
        savedCount.element++
        if (success) succeededCount.element++

        if (savedCount.element == totalCount) {
            // For example, with totalCount 3 and one failed save, savedCount reaches 3 and
            // succeededCount is 2, so the partial-failure message is shown.
            LoadingDialogUtils.dismiss()
            // Every image of the batch must have been saved for the full-success message.
            if (succeededCount.element == totalCount) {
                ToastUtil.show(activity, "已保存${totalCount}张图片到相册")
            } else {
                ToastUtil.show(activity, "保存完成，部分图片可能保存失败")
            }
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        LogUtils.e(activity.TAG, "图片加载失败: $imageUrl")
        // A failed load still counts as finished, so the batch can reach totalCount and close the
        // dialog. succeededCount is not increased, so only the partial-failure message is
        // possible.
        savedCount.element++

        if (savedCount.element == totalCount) {
            LoadingDialogUtils.dismiss()
            ToastUtil.show(activity, "保存完成，部分图片可能保存失败")
        }
    }
}
