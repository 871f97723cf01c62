/*
 * Shows a finished creation from its intent extras as a looping video, an auto-looping image
 * banner or a single image, chosen by the result type. Opening the page also clears the stored
 * free-creation flag. Saving first asks for storage permission. Video mode hands the first .mp4
 * URL to OPPOCompatibilityUtils on an IO coroutine. Image mode decodes each URL through Glide and
 * writes the bitmap. Both paths end in onSaveFinished on the main thread, which dismisses the
 * loading dialog and shows a toast; back and "make again" both just finish the page.
 */
package com.norrarix.hyshow.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.OnPermissionCallback
import com.zenvodex.xjps.databinding.ActivityCreationResultBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.ui.adapter.BannerStringAdapter
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.GlideUtil
import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.OPPOCompatibilityUtils
import com.norrarix.hyshow.utils.SharedPreferencesManager
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.XPermissionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 制作结果页：按 result_type 展示视频 / 多图 / 单图，可保存到相册或再做一次
 */
class CreationResultActivity : BaseActivity<ActivityCreationResultBinding>() {

    private val TAG = "CreationResultActivity"

    /**
     * Defaults to the single-image type, so an intent without result_type falls into the else
     * branch of both initView and saveResultToGallery.
     */
    private var resultType = CreationProgressActivity.TYPE_SINGLE_IMAGE
    private var resultImages: List<String> = emptyList()

    companion object {
        // JvmStatic lets Java call this as a plain static method. It sets looping on the player
        // and starts the video only while the activity is neither finishing nor destroyed, so a
        // late prepare callback does not touch a dead view.
        @JvmStatic
        fun onMediaPrepared(activity: CreationResultActivity, mp: MediaPlayer) {
            // 循环播放
            mp.isLooping = true
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.binding.videoView.start()
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): ActivityCreationResultBinding {
        return ActivityCreationResultBinding.inflate(inflater)
    }

    override fun initView() {
        resultType = intent.getIntExtra("result_type", CreationProgressActivity.TYPE_SINGLE_IMAGE)
        // A missing extra becomes an empty list, and each display branch copes with it: video logs
        // and stays hidden, the banner shows one empty entry, and the single image loads an empty
        // URL.
        resultImages = intent.getStringArrayListExtra("result_images") ?: arrayListOf()
        binding.tvTitle.text = intent.getStringExtra("result_title") ?: ""
        LogUtils.d(TAG, "结果类型: $resultType, 结果: $resultImages, 积分制作: ${intent.getBooleanExtra("is_points_created", false)}")

        // 制作流程已结束，清除观看激励视频免费制作标记
        SharedPreferencesManager.getInstance().saveBoolean("free_creation_allowed", false)

        // Any value other than TYPE_VIDEO or TYPE_MULTI_IMAGE, including unknown ones, is shown as
        // a single image.
        when (resultType) {
            CreationProgressActivity.TYPE_VIDEO -> setupVideoResult()
            CreationProgressActivity.TYPE_MULTI_IMAGE -> setupMultiImageResult()
            else -> {
                binding.ivSingleImage.visibility = View.VISIBLE
                GlideUtil.load(this, resultImages.firstOrNull() ?: "", binding.ivSingleImage)
            }
        }

        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
        // 再做一次：回到选图页（上一页），重新选择照片制作
        ClickUtils.setOnClickListener(binding.btnMakeAgain) { finish() }
        ClickUtils.setOnClickListener(binding.btnSave) { handleSaveResult() }
    }

    private fun setupMultiImageResult() {
        binding.bannerGallery.visibility = View.VISIBLE
        // An empty result list is replaced by one empty string, so the banner still has a page;
        // the click callback ignores both arguments.
        val bannerAdapter = BannerStringAdapter(
            if (resultImages.isEmpty()) listOf("") else resultImages
        ) { _, _ -> }
        binding.bannerGallery.setAdapter(bannerAdapter)
        binding.bannerGallery.isAutoLoop(true)
        binding.bannerGallery.setBannerGalleryEffect(32, 12, 0.9f)
        binding.bannerGallery.setBannerRound(10f)
        // start() comes last, once the adapter, looping and styling are set.
        binding.bannerGallery.start()
    }

    private fun setupVideoResult() {
        // Only an entry ending exactly in ".mp4" counts. For ["a.jpg", "b.mp4", "c.mp4"] this
        // plays b.mp4; a list without one leaves the video view hidden.
        val videoUrl = resultImages.firstOrNull { it.endsWith(".mp4") } ?: ""
        if (videoUrl.isEmpty()) {
            LogUtils.w(TAG, "结果中没有视频地址")
            return
        }
        binding.videoView.visibility = View.VISIBLE
        // The prepared listener is attached before setVideoURI begins opening the stream.
        binding.videoView.setOnPreparedListener(BaseActivityPreparedListener(this, 0))
        binding.videoView.setVideoURI(Uri.parse(videoUrl))
    }

    private fun handleSaveResult() {
        XPermissionManager.getInstance().requestStoragePermission(this, object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Saving starts only when every requested permission was granted; a partial grant
                // does nothing and shows no message.
                if (all) saveResultToGallery()
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                ToastUtil.show(this@CreationResultActivity, "需要存储权限才能保存")
            }
        })
    }

    /**
     * 保存到相册：视频下载后写入 MediaStore，图片经 Glide 取位图后写入
     */
    private fun saveResultToGallery() {
        // Video mode saves at most one file, the first .mp4. Image mode saves every non-empty
        // entry, so the banner's placeholder empty string is never saved.
        val urls = if (resultType == CreationProgressActivity.TYPE_VIDEO) {
            resultImages.filter { it.endsWith(".mp4") }.take(1)
        } else {
            resultImages.filter { it.isNotEmpty() }
        }
        if (urls.isEmpty()) {
            ToastUtil.show(this, "没有可保存的内容")
            return
        }
        // The dialog is dismissed only in onSaveFinished, so every path past this point must end
        // there.
        LoadingDialogUtils.show(this, "保存中...")
        if (resultType == CreationProgressActivity.TYPE_VIDEO) {
            CoroutineScope(Dispatchers.IO).launch {
                // Any exception from the save is logged and turned into false, so the dialog still
                // closes.
                val saved = try {
                    OPPOCompatibilityUtils.saveVideoEnhanced(this@CreationResultActivity, urls[0], "HyShow_${System.currentTimeMillis()}.mp4")
                } catch (e: Exception) {
                    LogUtils.e(TAG, "视频保存失败: ${e.message}", e)
                    false
                }
                // Toasts and dismissing the dialog belong on the main thread, hence the switch
                // back from IO.
                withContext(Dispatchers.Main) { onSaveFinished(saved) }
            }
            return
        }
        // done counts finished loads, whether they succeeded or failed, and the summary fires when
        // it reaches urls.size. Glide delivers CustomTarget callbacks on the main thread, so these
        // counters are not touched from several threads.
        var done = 0
        var allSaved = true
        urls.forEachIndexed { index, url ->
            Glide.with(this).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The 1-based index suffix keeps names distinct when two images finish in the
                    // same millisecond.
                    val fileName = "HyShow_${System.currentTimeMillis()}_${index + 1}.jpg"
                    // The save call sits before && allSaved so it still runs after an earlier
                    // failure. With three images where the second fails, the first and third are
                    // still written and the result is false.
                    allSaved = OPPOCompatibilityUtils.saveImageEnhanced(this@CreationResultActivity, resource, fileName) && allSaved
                    if (++done == urls.size) onSaveFinished(allSaved)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    LogUtils.e(TAG, "图片下载失败: $url")
                    allSaved = false
                    // A failed download still counts toward done, so the dialog closes. Passing
                    // false directly matches allSaved, which is now false.
                    if (++done == urls.size) onSaveFinished(false)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }

    private fun onSaveFinished(saved: Boolean) {
        LoadingDialogUtils.dismiss()
        ToastUtil.show(this, if (saved) "已保存到相册" else "保存失败，请重试")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the video player when the page is destroyed, even if no video was ever set.
        binding.videoView.stopPlayback()
    }
}
