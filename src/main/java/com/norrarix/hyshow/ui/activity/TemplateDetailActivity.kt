/*
 * Loads one template by its numeric template_id extra and shows the cover, a price label and, for
 * .mp4 URLs, a looping preview video. The make button does nothing until the template arrives.
 * Then free templates, members and zero-point templates go straight to photo selection. Others are
 * checked against the user's points, using cached user info when present and fetching it
 * otherwise. Too few points opens the points purchase page, except in the free build. Template
 * fields travel as CreationProgressActivity extras through VideoFaceSwapActivity, and the preview
 * follows pause, resume and destroy.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.zenvodex.xjps.databinding.ActivityTemplateDetailBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.GlideUtil
import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UserInfoManager

/**
 * 模板详情：按ID加载模板，预览封面/视频，校验会员/积分后进入选图
 */
class TemplateDetailActivity : BaseActivity<ActivityTemplateDetailBinding>() {

    private val TAG = "TemplateDetailActivity"

    private val publicRepository = PublicRepository()
    /**
     * Null until the server response is shown; it guards the make button and decides whether
     * onResume restarts the video.
     */
    private var module: SzkjModuleRespAPPVO? = null

    companion object {
        /**
         * Static so Java can call it. Once the player is prepared, the cover is hidden and the
         * looping video starts, but only while the activity is still alive.
         */
        @JvmStatic
        fun onMediaPrepared(activity: TemplateDetailActivity, mp: MediaPlayer) {
            // 循环播放
            mp.isLooping = true
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.binding.ivCover.visibility = View.GONE
                activity.binding.videoView.start()
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): ActivityTemplateDetailBinding {
        return ActivityTemplateDetailBinding.inflate(inflater)
    }

    override fun initView() {
        // The caller's title shows at once and is replaced by the template name if the server
        // returns one.
        binding.tvTitle.text = intent.getStringExtra("template_title") ?: ""
        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
        ClickUtils.setOnClickListener(binding.btnMake) {
            val current = module
            if (current == null) {
                ToastUtil.show(this, "模板加载中，请稍候")
            } else {
                checkMembershipPermission(current)
            }
        }
        loadTemplate()
    }

    private fun loadTemplate() {
        val templateId = intent.getStringExtra("template_id") ?: ""
        LogUtils.d(TAG, "加载模板详情, template_id: $templateId, source: ${intent.getStringExtra("source")}")
        val moduleId = templateId.toLongOrNull()
        // A missing or non-numeric id, such as "" or "abc", closes the page at once.
        if (moduleId == null) {
            ToastUtil.show(this, "模板不存在")
            finish()
            return
        }
        publicRepository.getModuleById(moduleId, object : BaseRepository.OnResponseListener<SzkjModuleRespAPPVO> {
            override fun onSuccess(data: SzkjModuleRespAPPVO?) {
                // Null data is ignored silently, leaving module null, so the make button keeps
                // asking the user to wait.
                if (isFinishing || isDestroyed || data == null) return
                showTemplate(data)
            }

            override fun onError(code: Int, msg: String) {
                LogUtils.e(TAG, "加载模板详情失败: code=$code, msg=$msg")
                ToastUtil.show(this@TemplateDetailActivity, "加载模板失败: $msg")
            }
        })
    }

    private fun showTemplate(data: SzkjModuleRespAPPVO) {
        module = data
        if (!data.name.isNullOrEmpty()) binding.tvTitle.text = data.name
        GlideUtil.load(this, data.cover, binding.ivCover)
        // Free wins over points, and points show only when above zero. isFree false with points 30
        // gives "需要30积分"; points null gives "会员专享".
        binding.tvInfo.text = when {
            data.isFree -> "免费"
            (data.points ?: 0L) > 0L -> "需要${data.points}积分"
            else -> "会员专享"
        }
        val videoUrl = data.url ?: ""
        if (videoUrl.endsWith(".mp4")) {
            binding.videoView.visibility = View.VISIBLE
            // The listener is attached before the URI is set. Templates without an .mp4 URL show
            // only the cover.
            binding.videoView.setOnPreparedListener(BaseActivityPreparedListener(this, 1))
            binding.videoView.setVideoURI(Uri.parse(videoUrl))
        }
    }

    /**
     * 检查会员权限：免费模板、会员、无积分要求直接制作；否则校验积分
     */
    private fun checkMembershipPermission(module: SzkjModuleRespAPPVO) {
        val requiredPoints = module.points ?: 0L
        // Null or non-positive points skip the check, so a non-free template with 0 points opens
        // for everyone.
        if (module.isFree || UserInfoManager.getInstance().isActiveMember() || requiredPoints <= 0L) {
            openPhotoChoice(module)
            return
        }
        val userInfoManager = UserInfoManager.getInstance()
        // Cached info avoids a request; only when nothing is cached does a loading dialog show
        // while user info is fetched.
        if (userInfoManager.hasCachedUserInfo()) {
            checkPointsAndProceed(module, requiredPoints, userInfoManager.getPoints())
            return
        }
        LoadingDialogUtils.show(this, "正在获取用户信息...")
        userInfoManager.getUserInfo(object : UserInfoManager.UserInfoCallback {
            override fun onSuccess(userInfo: SzkjUserRespAPPVO?) {
                LoadingDialogUtils.dismiss()
                // A null user is treated as having zero points.
                checkPointsAndProceed(module, requiredPoints, userInfo?.points ?: 0)
            }

            override fun onError(code: Int, msg: String) {
                LoadingDialogUtils.dismiss()
                ToastUtil.show(this@TemplateDetailActivity, "获取用户信息失败: $msg")
            }
        })
    }

    private fun checkPointsAndProceed(module: SzkjModuleRespAPPVO, requiredPoints: Long, userPoints: Int) {
        LogUtils.d(TAG, "模板需要积分: $requiredPoints, 用户积分: $userPoints")
        // Compares Int points with the Long requirement. 15 against 20 fails and, outside the free
        // build, opens PointsBuyActivity with 15 as the balance; 20 or more proceeds.
        if (userPoints >= requiredPoints) {
            openPhotoChoice(module)
        } else if (!Const.isFree) {
            val intent = Intent(this, PointsBuyActivity::class.java)
            intent.putExtra("points", userPoints)
            startActivity(intent)
        } else {
            ToastUtil.show(this, "免费版本暂不支持积分功能")
        }
    }

    /**
     * 进入选图页，带上制作页需要的模板参数
     */
    private fun openPhotoChoice(module: SzkjModuleRespAPPVO) {
        // Missing fields become empty strings, or 0L for make time and points.
        // VideoFaceSwapActivity copies all of these extras into the CreationProgressActivity
        // intent.
        val intent = Intent(this, VideoFaceSwapActivity::class.java).apply {
            putExtra(CreationProgressActivity.EXTRA_TEMPLATE_ID, module.id?.toString() ?: "")
            putExtra(CreationProgressActivity.EXTRA_TEMPLATE_TITLE, module.name ?: "")
            putExtra(CreationProgressActivity.EXTRA_TEMPLATE_TYPE, templateTypeOf(module))
            putExtra(CreationProgressActivity.EXTRA_TEMPLATE_COVER_URL, module.cover ?: "")
            putExtra(CreationProgressActivity.EXTRA_MAKE_TIME, module.makeTime ?: 0L)
            putExtra(CreationProgressActivity.EXTRA_TEMPLATE_POINTS, module.points ?: 0L)
            putExtra(CreationProgressActivity.EXTRA_IS_FREE_TEMPLATE, module.isFree)
        }
        startActivity(intent)
    }

    /** 客户端模板类型：视频 / 多图合集 / 单图 */
    private fun templateTypeOf(module: SzkjModuleRespAPPVO): Int = when {
        // type 2 is always video, and type 1 is a multi-image set only with moduleType 2.
        // Everything else, including a null type, is single image; for example, type 1 with
        // moduleType 1 is single image.
        module.type == 2L -> CreationProgressActivity.TYPE_VIDEO
        module.type == 1L && module.moduleType == 2L -> CreationProgressActivity.TYPE_MULTI_IMAGE
        else -> CreationProgressActivity.TYPE_SINGLE_IMAGE
    }

    override fun onPause() {
        super.onPause()
        // Pausing only while playing leaves an unset video alone.
        if (binding.videoView.isPlaying) binding.videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the preview only for templates with an .mp4 URL; before the template loads,
        // module is null and nothing starts.
        if (module?.url?.endsWith(".mp4") == true) binding.videoView.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player when the activity is destroyed.
        binding.videoView.stopPlayback()
    }
}
