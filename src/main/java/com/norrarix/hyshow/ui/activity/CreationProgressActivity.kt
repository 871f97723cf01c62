/*
 * Runs the waiting screen for one creation job. It reads template, photo and face parameters from
 * the launching intent and submits one make request, using either face-library ids or a local
 * image file. It then polls the returned request id on a main-thread handler until the server
 * reports success or failure. While it waits, a loading GIF gives way to a time-based progress bar
 * capped at 99%, and back gestures and the back key are suppressed. On success the result URLs
 * either go straight to the result screen or pass first through the after-creation pay popup, held
 * in pending fields until its callbacks fire.
 */
package com.norrarix.hyshow.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.zenvodex.xjps.R
import com.zenvodex.xjps.databinding.ActivityCreationProgressBinding
import com.norrarix.hyshow.ad.AdPlacementIds
import com.norrarix.hyshow.ad.AppLogger
import com.norrarix.hyshow.ad.TakuAdManager
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.model.SzkjMakeModuleRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.dialog.ErrorDialog
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.FaceErrorHandler
import com.norrarix.hyshow.utils.GlideUtil
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.PayPopManager
import com.norrarix.hyshow.utils.PayPopTriggerManager
import com.norrarix.hyshow.utils.SharedPreferencesManager
import com.norrarix.hyshow.utils.SystemDetectionUtils
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UmengEventTracker
import java.io.File

/**
 * Every handler here posts to the main looper, so the fields below are read and written on the UI
 * thread. The nested callback classes keep a reference to this activity and write makeRequestId
 * directly before they start polling.
 */
class CreationProgressActivity : BaseActivity<ActivityCreationProgressBinding>() {
    
    internal val TAG = "CreationProgressActivity"
    
    // 界面状态
    private var currentProgress = 0
    /**
     * Set by showProgressBar. The progress runnable measures whole seconds elapsed from this
     * value, so calling showProgressBar again restarts the estimate from zero.
     */
    private var startTime = 0L
    
    /**
     * Only checked for emptiness as a precondition in startModuleCreation and written to the log.
     * The file upload reads localImagePath instead.
     */
    private var processingImageUrl: String = ""
    private var localImagePath: String = "" // 本地图片路径
    // 模板类型：2=多图模式（合集模板），3=单图模式（玩法类型），1=视频模式
    private var templateType: Int = TYPE_SINGLE_IMAGE
    /**
     * Converted with toLongOrNull into the moduleId sent to the server, so a non-numeric id is
     * sent as 0. It is also the id attached to every tracking event on this screen.
     */
    private var templateId: String = ""
    private var templateTitle: String = ""
    
    // 中台接口进度查询相关
    private var makeRequestId: String = ""
    /**
     * One repository per activity instance. Both the make request and every poll go through it.
     */
    private val publicRepository = PublicRepository()
    /**
     * Both this handler and progressHandler use the main looper. Removing a runnable with
     * removeCallbacks therefore cancels its next tick, but not a query whose response is still on
     * its way.
     */
    private val queryHandler = Handler(Looper.getMainLooper())
    private var queryRunnable: Runnable? = null
    /**
     * Reset to 0 when polling starts and whenever a poll returns a non-empty list. Incremented on
     * each poll error, and at MAX_QUERY_ERROR_COUNT the next error is treated as a system error
     * whatever its text.
     */
    internal var queryErrorCount = 0 // 错误计数器
    /**
     * Replaced in onCreate by calculateQueryInterval(makeTime) before any polling can start. The
     * 10 s value here only applies if that assignment were skipped.
     */
    private var queryInterval = 10000L // 默认10秒，动态计算
    internal val MAX_QUERY_ERROR_COUNT = 3 // 最大错误次数
    
    // 精确进度条相关
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while a progress tick is scheduled. stopProgressAnimation removes the tick and
     * sets this back to null.
     */
    private var progressRunnable: Runnable? = null

    /**
     * Seconds, taken from EXTRA_MAKE_TIME; 0 means no estimate was given. It drives the poll
     * interval, the look-later delay, the progress estimate (60 s is assumed when it is 0) and the
     * displayed time text.
     */
    private var makeTime: Long = 0L // 制作时长（秒），初始为0
    /**
     * Chooses the request path in startModuleCreation: the face-id API when true, the local file
     * upload when false.
     */
    private var isUsingFaceLibrary = false
    /**
     * Only logged. No request sends it.
     */
    private var faceNum = 0L // 人脸数量
    private var faceId: String = ""
    /**
     * Preferred over faceId when non-empty. Every id in it is sent as one list in a single make
     * request.
     */
    private var imgIds: LongArray = longArrayOf()
    private var templateCoverUrl: String = ""
    /**
     * Forwarded unchanged to the result screen under the literal key "EXTRA_RESULTCOVER_TIME".
     */
    private var resultcoverTime: Long = 0L // 封面生成时间戳
    
    // 积分相关字段
    private var templatePoints: Long = 0L // 模板所需积分
    
    // 免费模板标记
    private var isFreeTemplate: Boolean = false // 是否为免费模板
    /**
     * Read from the "free_creation_allowed" shared preference in onCreate, not from the intent.
     * clearFreeCreationAllowedFlag later resets the stored preference but leaves this field as it
     * was.
     */
    private var isFreeCreated: Boolean = false // 是否为观看激励视频免费制作的模板
    
    // 弹窗处理相关字段
    private var pendingResultType: Int? = null
    /**
     * Together with pendingResultType and pendingResultUrls, filled only when handleMakeSuccess
     * reaches the pay popup. They are cleared after navigation or when a hard-block popup stops
     * the flow.
     */
    private var pendingResult: SzkjMakeModuleRespAPPVO? = null
    private var pendingResultUrls: List<String>? = null
    private var hasNavigatedToResult: Boolean = false // 标记是否已跳转到结果页面
    

    /**
     * Only TYPE_MULTI_IMAGE maps to server type 2 in startModuleCreation. TYPE_VIDEO,
     * TYPE_SINGLE_IMAGE and any unknown value are all sent as server type 1.
     */
    companion object {
        // 模板类型常量
        const val TYPE_VIDEO = 1        // 视频模式 -> 服务器type: 1（模板）
        const val TYPE_MULTI_IMAGE = 2  // 多图模式 -> 服务器type: 2（合集）
        const val TYPE_SINGLE_IMAGE = 3 // 单图模式 -> 服务器type: 1（模板）

        // Intent extras常量 - 供外部Activity使用，确保参数名一致性
        const val EXTRA_PROCESSING_IMAGE_URL = "processing_image_url" // 切抠图URL
        const val EXTRA_LOCAL_IMAGE_PATH = "local_image_path" // 本地图片路径
        const val EXTRA_TEMPLATE_TYPE = "template_type"
        const val EXTRA_TEMPLATE_ID = "template_id"
        const val EXTRA_TEMPLATE_TITLE = "template_title"
        const val EXTRA_IS_USING_FACE_LIBRARY = "is_using_face_library" // 是否使用人脸库制作
        /**
         * Read with getLongExtra, so a sender must put a Long. The same holds for EXTRA_MAKE_TIME,
         * EXTRA_RESULTCOVER_TIME and EXTRA_TEMPLATE_POINTS.
         */
        const val EXTRA_FACE_NUM = "face_num"
        const val EXTRA_FACE_ID = "face_id"
        /**
         * Read with getLongArrayExtra, so the sender must put a long array. A missing extra
         * becomes an empty array.
         */
        const val EXTRA_IMG_IDS = "img_ids" // 人脸ID数组
        const val EXTRA_TEMPLATE_COVER_URL = "template_cover_url"
        const val EXTRA_MAKE_TIME = "make_time"
        const val EXTRA_RESULTCOVER_TIME = "resultcover_time" // 封面生成时间戳
        const val EXTRA_TEMPLATE_POINTS = "template_points" // 积分参数
        const val EXTRA_IS_FREE_TEMPLATE = "is_free_template" // 是否为免费模板
        const val EXTRA_IS_FREE_CREATED = "is_free_created" // 是否为观看激励视频免费制作的模板
    }
    
    override fun getViewBinding(inflater: LayoutInflater): ActivityCreationProgressBinding {
        return ActivityCreationProgressBinding.inflate(inflater)
    }
    
    /**
     * Called explicitly from onCreate after the extras are read. setupLookLaterButtonVisibility
     * depends on makeTime, which must already hold the intent value at that point.
     */
    override fun initView() {
        // 设置点击事件
        ClickUtils.setOnClickListener(binding.ivBack) {
            // 埋点：制作中关闭按钮
            UmengEventTracker.trackProcessClick(
                this,
                "making_page_close",
                templateId
            )
            // 清除免费制作标记，因为用户主动关闭制作界面
            clearFreeCreationAllowedFlag()
            // Closes the screen whatever the job state. Polling and the progress tick are stopped
            // in onDestroy, not here.
            finish()
        }
        // The button's visibility is managed by setupLookLaterButtonVisibility, and the success,
        // failure and error paths make it visible again.
        ClickUtils.setOnClickListener(binding.tvLookLater) {
            LogUtils.d(TAG, "用户点击稍后查看，直接回到首页")
            // 清除免费制作标记，因为用户主动退出
            clearFreeCreationAllowedFlag()
            finish()
        }
        
        // 🚀 根据制作时长决定是否显示稍后查看按钮
        setupLookLaterButtonVisibility()
        
        // 加载横幅广告
        loadBannerAd()
    }
    
    /**
     * Order matters here. Extras are read first, since initView, the poll interval and
     * startModuleCreation all read them. setupContent shows the loading view before the request is
     * sent, so callbacks can replace it with the progress bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取传入的图片路径（切抠图URL）
        processingImageUrl = intent.getStringExtra(EXTRA_PROCESSING_IMAGE_URL) ?: ""
        
        // 获取本地图片路径
        localImagePath = intent.getStringExtra(EXTRA_LOCAL_IMAGE_PATH) ?: ""
        
        // 获取模板信息
        templateType = intent.getIntExtra(EXTRA_TEMPLATE_TYPE, TYPE_SINGLE_IMAGE)
        
        templateId = intent.getStringExtra(EXTRA_TEMPLATE_ID) ?: ""
        templateTitle = intent.getStringExtra(EXTRA_TEMPLATE_TITLE) ?: ""
        
        // 获取人脸库相关参数
        isUsingFaceLibrary = intent.getBooleanExtra(EXTRA_IS_USING_FACE_LIBRARY, false)
        faceNum = intent.getLongExtra(EXTRA_FACE_NUM, 0L)
        faceId = intent.getStringExtra(EXTRA_FACE_ID) ?: ""
        makeTime = intent.getLongExtra(EXTRA_MAKE_TIME, 0L) // 默认值设为0
        imgIds = intent.getLongArrayExtra(EXTRA_IMG_IDS) ?: longArrayOf() // 获取人脸ID数组
        templateCoverUrl = intent.getStringExtra(EXTRA_TEMPLATE_COVER_URL) ?: ""
        resultcoverTime = intent.getLongExtra(EXTRA_RESULTCOVER_TIME, 0L) // 获取封面生成时间戳
        templatePoints = intent.getLongExtra(EXTRA_TEMPLATE_POINTS, 0L) // 获取积分参数
        isFreeTemplate = intent.getBooleanExtra(EXTRA_IS_FREE_TEMPLATE, false) // 获取免费模板标记
        
        // 从SharedPreferences检查是否允许免费制作
        val sharedPrefsManager = SharedPreferencesManager.getInstance()
        // A true value comes from a preference set elsewhere. It lets handleMakeSuccess skip the
        // pay popup and is forwarded to the result screen as "is_free_created".
        isFreeCreated = sharedPrefsManager.getBoolean("free_creation_allowed", false)
        if (isFreeCreated) {
            LogUtils.d(TAG, "检测到观看激励视频免费制作标记，将在制作完成后清除")
        }
        
        // 如果是免费模板，记录日志
        if (isFreeTemplate) {
            LogUtils.d(TAG, "检测到免费模板，将跳过所有会员相关流程")
        }
        
        // 埋点：制作中页面展示
        UmengEventTracker.trackProcessPage(
            this,
            "making_page",
            templateId
        )
        
        // 计算动态轮询间隔
        queryInterval = calculateQueryInterval(makeTime)
        LogUtils.d(TAG, "制作时间: ${makeTime}秒，计算轮询间隔: ${queryInterval}毫秒")
        LogUtils.d(TAG, "轮询间隔详情: ${queryInterval/1000}秒 (${queryInterval}毫秒)")
        
        // 格式化制作时长显示
        if (makeTime > 0) {
            AppLogger.logValueWithSuffix("使用后端下发的制作时间: ", makeTime, "秒", TAG)
            AppLogger.logValue("格式化显示: ", formatMakeTimeDisplay(makeTime), TAG)
        } else {
            LogUtils.w(TAG, "制作时间为0或未传递，使用默认值")
        }
        
        // Must run after makeTime is assigned, because the look-later delay depends on it.
        initView()
        
        // 设置内容
        setupContent()
        
        // 启动模块创建逻辑
        startModuleCreation()
        
        // 延迟禁用系统手势，确保界面完全加载
        binding.root.post {
            // View.post runs this once the root view is attached. By then window and display
            // metrics are available for the exclusion rectangle.
            disableSystemBackGesture()
        }
    }
    
    /**
     * 禁用系统手势功能
     */
    private fun disableSystemBackGesture() {
        // Layers several measures. On API 29+ it marks the whole display as a gesture exclusion
        // area, then applies a vendor-specific branch, then installs a root touch listener that
        // consumes touch-downs near the left edge. Every step catches its own exceptions so one
        // failure does not skip the rest. onWindowFocusChanged calls it again each time the window
        // regains focus.
        try {
            LogUtils.d(TAG, "=== 开始屏蔽系统手势 ===")
            
            // 首先检测系统类型
            val systemType = SystemDetectionUtils.detectSystemType()
            val systemInfo = SystemDetectionUtils.getSystemInfo()
            
            LogUtils.d(TAG, "检测到系统类型: $systemType")
            LogUtils.d(TAG, "系统信息: ${systemInfo.brand} ${systemInfo.model}")
            
            // 通用手势控制
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // The rectangle spans the full display width and height from displayMetrics,
                    // in pixels.
                    window.setSystemGestureExclusionRects(
                        listOf(
                            Rect(
                                0,
                                0,
                                resources.displayMetrics.widthPixels,
                                resources.displayMetrics.heightPixels
                            )
                        )
                    )
                    LogUtils.d(TAG, "成功设置系统手势排除区域")
                } catch (e: Exception) {
                    LogUtils.w(TAG, "设置系统手势排除区域失败: ${e.message}")
                }
            }
            
            // 根据系统类型进行特殊处理
            when (systemType) {
                // Only the MIUI branch does more than log. The EMUI and ColorOS helpers it calls
                // log start and end messages.
                SystemDetectionUtils.SystemType.MIUI -> {
                    try {
                        LogUtils.d(TAG, "检测到MIUI系统，应用特殊手势控制")
                        disableMIUIGesture()
                    } catch (e: Exception) {
                        LogUtils.w(TAG, "MIUI手势控制失败: ${e.message}")
                    }
                }
                
                SystemDetectionUtils.SystemType.EMUI -> {
                    try {
                        LogUtils.d(TAG, "检测到EMUI系统，应用特殊手势控制")
                        disableEMUIGesture()
                    } catch (e: Exception) {
                        LogUtils.w(TAG, "EMUI手势控制失败: ${e.message}")
                    }
                }
                
                SystemDetectionUtils.SystemType.COLOROS -> {
                    try {
                        LogUtils.d(TAG, "检测到ColorOS系统，应用特殊手势控制")
                        disableColorOSGesture()
                    } catch (e: Exception) {
                        LogUtils.w(TAG, "ColorOS手势控制失败: ${e.message}")
                    }
                }
                
                else -> {
                    LogUtils.d(TAG, "检测到其他系统类型: $systemType，使用标准处理")
                }
            }
            
            // 确保在android 11+上完全禁用手势
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    // On API 30+ the earlier API 29 block has already run, so this call replaces
                    // the exclusion list with the same full-screen rectangle.
                    window.setSystemGestureExclusionRects(
                        listOf(
                            Rect(0, 0, resources.displayMetrics.widthPixels,
                                resources.displayMetrics.heightPixels)
                        )
                    )
                    LogUtils.d(TAG, "成功设置Android 11+手势排除区域")
                } catch (e: Exception) {
                    LogUtils.w(TAG, "设置Android 11+手势排除区域失败: ${e.message}")
                }
            }
            
            // 设置触摸事件拦截
            try {
                // A view holds only one OnTouchListener, so this listener replaces any listener
                // disableMIUIGesture installed earlier in the same call. Only touches that reach
                // the root itself, not consumed by a child view, come here.
                binding.root.setOnTouchListener { _, event ->
                    // 拦截左边缘触摸事件，防止右滑返回
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        val screenWidth = resources.displayMetrics.widthPixels
                        // For example, on a 1080 px wide display a touch-down at x < 108 is
                        // consumed and the rest of that gesture is not delivered to the root.
                        if (event.x < screenWidth * 0.1) { // 拦截左边10%区域
                            LogUtils.d(TAG, "拦截左边缘触摸事件，防止右滑返回")
                            return@setOnTouchListener true
                        }
                    }
                    false
                }
                LogUtils.d(TAG, "成功设置触摸事件拦截")
            } catch (e: Exception) {
                LogUtils.w(TAG, "设置触摸事件拦截失败: ${e.message}")
            }
            
            LogUtils.d(TAG, "=== 系统手势屏蔽完成 ===")
            
        } catch (e: Exception) {
            LogUtils.w(TAG, "屏蔽系统手势时发生异常: ${e.message}")
        }
    }
    
    /**
     * 检查是否为MIUI系统
     */
    private fun isMIUISystem(): Boolean {
        return SystemDetectionUtils.isMIUI()
    }
    
    /**
     * 禁用MIUI特殊手势功能
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun disableMIUIGesture() {
        // Three independent attempts, each in its own try block so a missing method in one does
        // not stop the next.
        try {
            LogUtils.d(TAG, "开始设置MIUI特殊手势控制")
            
            // 方法1：使用MIUI特有的手势控制
            try {
                val windowClass = window.javaClass
                // The lookup is by name on the runtime window class. Where no such method exists,
                // getMethod throws and the failure is only logged.
                val setExtraFlagsMethod = windowClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                setExtraFlagsMethod.invoke(window, 1, 1) // 禁用手势
                LogUtils.d(TAG, "成功设置MIUI特有手势控制")
            } catch (e: Exception) {
                LogUtils.d(TAG, "MIUI特有手势控制设置失败: ${e.message}")
            }
            
            // 方法2：通过反射设置MIUI手势控制
            try {
                // getDeclaredMethod only finds a method declared directly on the immediate
                // superclass of this activity. Otherwise it throws and the error is logged.
                val superMethod = this::class.java.superclass
                    ?.getDeclaredMethod("setSystemGestureExclusionRects", List::class.java)
                superMethod?.apply {
                    isAccessible = true
                    invoke(this@CreationProgressActivity, listOf(
                        Rect(0, 0, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
                    ))
                    LogUtils.d(TAG, "成功使用反射设置MIUI手势控制")
                }
            } catch (e: Exception) {
                LogUtils.d(TAG, "反射设置MIUI手势控制失败: ${e.message}")
            }
            
            // 方法3：设置触摸事件拦截
            try {
                binding.root.setOnTouchListener { view, event ->
                    // 拦截所有可能触发返回手势的触摸事件
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            val screenWidth = resources.displayMetrics.widthPixels
                            // For example, on a 1080 px wide display the cut-off is 162 px.
                            if (event.x < screenWidth * 0.15) { // 拦截左边15%区域
                                LogUtils.d(TAG, "MIUI系统：拦截左边缘触摸事件，防止右滑返回")
                                return@setOnTouchListener true
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // 检查是否是可能的右滑返回手势
                            val startX = if (event.historySize > 0) event.getHistoricalX(0) else event.x
                            val currentX = event.x
                            val screenWidth = resources.displayMetrics.widthPixels
                            
                            // 如果手势从左边缘开始且向右滑动，则拦截
                            if (startX < screenWidth * 0.15 && currentX > startX + 50) {
                                LogUtils.d(TAG, "MIUI系统：拦截右滑手势，防止返回")
                                return@setOnTouchListener true
                            }
                        }
                    }
                    false
                }
                LogUtils.d(TAG, "成功设置MIUI触摸事件拦截")
            } catch (e: Exception) {
                LogUtils.w(TAG, "设置MIUI触摸事件拦截失败: ${e.message}")
            }
            
            LogUtils.d(TAG, "MIUI特殊手势控制设置完成")
            
        } catch (e: Exception) {
            LogUtils.w(TAG, "设置MIUI特殊手势控制时发生异常: ${e.message}")
        }
    }
    
    /**
     * 禁用EMUI特殊手势功能
     */
    private fun disableEMUIGesture() {
        try {
            LogUtils.d(TAG, "开始设置EMUI特殊手势控制")
            LogUtils.d(TAG, "EMUI特殊手势控制设置完成")
        } catch (e: Exception) {
            LogUtils.w(TAG, "设置EMUI特殊手势控制时发生异常: ${e.message}")
        }
    }
    
    /**
     * 禁用ColorOS特殊手势功能
     */
    private fun disableColorOSGesture() {
        try {
            LogUtils.d(TAG, "开始设置ColorOS特殊手势控制")
            LogUtils.d(TAG, "ColorOS特殊手势控制设置完成")
        } catch (e: Exception) {
            LogUtils.w(TAG, "设置ColorOS特殊手势控制时发生异常: ${e.message}")
        }
    }
    
    /**
     * 恢复系统手势功能
     */
    internal fun enableSystemBackGesture() {
        // Only clears the exclusion rectangles on API 29+. The root touch listener and the
        // onBackPressed override stay in place, and any later focus gain, such as after a dialog
        // closes, runs disableSystemBackGesture again.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setSystemGestureExclusionRects(emptyList())
            }
            
            LogUtils.d(TAG, "成功恢复系统手势")
        } catch (e: Exception) {
            AppLogger.logError("恢复系统手势失败: ", e.message, TAG)
        }
    }
    
    private fun calculateQueryInterval(makeTime: Long): Long {
        // 根据制作时间智能计算轮询间隔
        return when {
            // A non-positive makeTime means no estimate, so the fixed 10 s is used. Tasks of 1 to
            // 14 seconds poll every 5 s.
            makeTime <= 0 -> 10000L // 默认10秒
            makeTime < 15 -> 5000L // 短任务：5秒间隔
            makeTime >= 15 -> {
                // 长任务：使用制作时间的1/3作为间隔，但不小于5秒，不大于30秒
                val calculatedInterval = makeTime / 3 * 1000
                // Integer division happens before scaling, then the value is clamped to 5–30 s.
                // For example, 45 s gives 15000 ms, 16 s gives 5*1000 = 5000 ms (already the
                // lower bound), and 100 s gives 33000 ms and is capped at 30000 ms. The earlier
                // branches cover every value, so the else arm below is never reached.
                calculatedInterval.coerceIn(5000L, 30000L)
            }
            else -> 10000L // 默认10秒
        }
    }
    
    /**
     * Shows the loading view before the cover request. An empty cover URL still goes through
     * GlideUtil.load, with an empty string.
     */
    private fun setupContent() {
        LogUtils.d(TAG, "开始加载模板封面图")
        AppLogger.logValue("模板封面图URL: ", templateCoverUrl, TAG)
        
        // 显示loading
        showLoading()
        
        // 显示模板封面图
        if (templateCoverUrl.isNotEmpty()) {
            // 使用有效的URL加载制作中底图
            LogUtils.d(TAG, "使用模板封面图URL加载图片")
            GlideUtil.load(this, templateCoverUrl, binding.ivProcessingImage)
        } else {
            // 使用默认图片
            LogUtils.w(TAG, "模板封面图URL为空，使用默认图片")
            GlideUtil.load(this, "", binding.ivProcessingImage)
        }
        
    }
    
    /**
     * 设置稍后查看按钮的显示时机
     * 制作时长低于1分钟，延迟30秒显示；否则立即显示
     */
    private fun setupLookLaterButtonVisibility() {
        // For 0 < makeTime < 60 the button is hidden and shown after 30 s. For example, 45 s hides
        // it and 0 or 90 s shows it at once. The delayed post is not removed in onDestroy, so the
        // isFinishing and isDestroyed check guards it.
        LogUtils.d(TAG, "=== 设置稍后查看按钮显示时机 ===")
        AppLogger.logValueWithSuffix("制作时长: ", makeTime, "秒", TAG)
        
        if (makeTime > 0 && makeTime < 60) {
            // 制作时长低于1分钟，先隐藏
            LogUtils.d(TAG, "制作时长低于1分钟，稍后查看按钮将在30秒后显示")
            binding.tvLookLater.visibility = View.GONE
            
            // 延迟显示稍后查看按钮
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isFinishing && !isDestroyed) {
                    binding.tvLookLater.visibility = View.VISIBLE
                    LogUtils.d(TAG, "稍后查看按钮已显示（延迟30秒）")
                }
            }, 30000) // 30秒
        } else {
            // 制作时长不低于1分钟或未设置，立即显示
            LogUtils.d(TAG, "制作时长不低于1分钟或未设置，稍后查看按钮立即显示")
            binding.tvLookLater.visibility = View.VISIBLE
        }
        LogUtils.d(TAG, "=== 稍后查看按钮显示时机设置完成 ===")
    }
    
    
    /**
     * 根据制作时长生成最终显示文本
     */
    private fun formatMakeTimeDisplay(makeTime: Long): String {
        // Minutes are rounded up with integer arithmetic. For example: 0 gives the one-minute
        // default text, 45 gives 45 seconds, 60 gives (60+59)/60 = 1 minute, and 61 gives
        // (61+59)/60 = 2 minutes.
        return when {
            makeTime <= 0 -> "预计需要1分钟" // 默认值
            makeTime < 60 -> "预计需要${makeTime}秒" // 小于1分钟，显示秒
            else -> {
                // 大于等于1分钟，按分钟要求向上取整
                val minutes = (makeTime + 59) / 60 // 向上取整
                "预计需要${minutes}分钟"
            }
        }
    }
    
    // 显示loading状态
    private fun showLoading() {
        // Also hides the progress container, so calling it after showProgressBar, as
        // LocalFileCreateCallback.onError does, switches the view back to the GIF.
        LogUtils.d(TAG, "显示Loading")
        binding.loadingContainer.visibility = View.VISIBLE
        binding.progressContainer.visibility = View.GONE // 隐藏进度条
        
        // 使用GlideUtil加载GIF动画
        LogUtils.d(TAG, "开始加载GIF动画: gif_loading2")
        GlideUtil.loadGif(this, R.mipmap.gif_loading2, binding.ivLoading)
    }
    
    // 隐藏loading状态
    private fun hideLoading() {
        // The Glide clear is skipped once the activity is finishing or destroyed. The container is
        // hidden either way.
        LogUtils.d(TAG, "隐藏Loading")
        binding.loadingContainer.visibility = View.GONE
        
        // 清理GIF资源，避免内存泄漏
        if (!isFinishing && !isDestroyed) {
            GlideUtil.clear(binding.ivLoading)
        }
    }
    
    // 显示进度条
    private fun showProgressBar() {
        // Called from the make-request success callbacks, just before polling starts. It resets
        // the bar and startTime, then starts the once-per-second tick.
        LogUtils.d(TAG, "显示制作进度条")
        // 隐藏加载动画
        if (!isFinishing && !isDestroyed) {
            hideLoading()
        }
        binding.progressContainer.visibility = View.VISIBLE
        
        // 初始化进度条
        binding.progressBar.progress = 0
        currentProgress = 0
        startTime = System.currentTimeMillis()
        
        // 更新进度文本
        binding.tvProgressInfo.text = "作品正在生成，${formatMakeTimeDisplay(this.makeTime)}"
        
        // 启动进度条动画
        startProgressAnimation()
    }
    
    // 隐藏进度条
    internal fun hideProgressBar() {
        LogUtils.d(TAG, "隐藏制作进度条")
        binding.progressContainer.visibility = View.GONE
        stopProgressAnimation()
        
        // 制作结束后显示"稍后查看"按钮
        binding.tvLookLater.visibility = View.VISIBLE
    }
    
    // 启动进度条动画
    private fun startProgressAnimation() {
        LogUtils.d(TAG, "开始进度条动画，制作时间: ${makeTime}秒")
        
        // Progress is time-based, not taken from the server. For example, with makeTime 40 and 20
        // s elapsed, 20/40*100 = 50% and "剩余20秒" is shown. With makeTime 0 the 60 s default
        // applies, so after 30 s the bar reads 50%.
        progressRunnable = object : Runnable {
            override fun run() {
                // 计算经过的时间
                val elapsedTime = (System.currentTimeMillis() - startTime) / 1000
                
                // 使用后端下发的制作时间，如果没有则使用默认值
                val estimatedTotalTime = if (makeTime > 0) makeTime else 60L
                
                // 计算目标进度：基于经过的时间和预估总时间
                val targetProgress = if (estimatedTotalTime > 0) {
                    ((elapsedTime.toFloat() / estimatedTotalTime) * 100).toInt()
                } else {
                    0
                }
                
                // 确保进度在合理范围内
                currentProgress = kotlin.math.min(targetProgress, 99) // 最大99%
                
                // 更新进度条
                binding.progressBar.progress = currentProgress
                
                // 更新进度文本
                binding.tvProgressText.text = "制作中...${currentProgress}%"
                
                // 计算剩余时间
                val remainingTime = kotlin.math.max(0, estimatedTotalTime - elapsedTime)
                
                // 使用统一的格式化方法显示剩余时间
                val timeText = when {
                    // When remainingTime is zero, the estimate has already passed but the server
                    // has not yet reported a result.
                    remainingTime <= 0 -> "即将完成"
                    remainingTime < 60 -> "剩余${remainingTime}秒"
                    else -> {
                        // For example, makeTime 150 with 10 s elapsed leaves 140 s, shown as
                        // (140+59)/60 = 3 minutes.
                        val minutes = (remainingTime + 59) / 60 // 向上取整
                        "剩余${minutes}分钟"
                    }
                }
                
                AppLogger.logProgress("进度更新: ", currentProgress, "%, 剩余时间: ", timeText, TAG)
                
                // 每秒更新一次
                if (currentProgress < 99) {
                    // Rescheduling stops at 99%, so the bar holds there until the job ends. The
                    // server's progress value is logged by queryMakeResult but never drives the
                    // bar.
                    progressHandler.postDelayed(this, 1000)
                }
            }
        }
        
        // The first tick is posted immediately, using the runnable assigned just above.
        progressHandler.post(progressRunnable!!)
    }
    
    // 停止进度条动画
    private fun stopProgressAnimation() {
        LogUtils.d(TAG, "停止进度条动画")
        progressRunnable?.let { progressHandler.removeCallbacks(it) }
        progressRunnable = null
    }
    
    // 设置进度条为完成状态
    internal fun setProgressComplete() {
        // Stops the tick so a pending run cannot write 99% back over the 100% set here.
        LogUtils.d(TAG, "设置进度条为完成状态")
        binding.progressBar.progress = 100
        binding.tvProgressText.text = "制作完成...100%"
        stopProgressAnimation()
    }
    
    /**
     * 检查并处理未检测到人脸的错误
     * @param errorMessage 错误信息
     * @return 如果是人脸检测错误并已处理则返回true，否则false
     */
    internal fun checkAndHandleNoFaceError(errorMessage: String): Boolean {
        // Matches the message by substring, either the numeric code or the Chinese text. The
        // dialog's three actions all restore gestures and finish the activity. Callers: poll
        // errors and the local-file upload error.
        return if (errorMessage.contains("1008007001") ||
            errorMessage.contains("未检测到人脸") ||
            errorMessage.contains("照片未检测到人脸")
        ) {
            LogUtils.d(TAG, "检测到未检测到人脸错误，显示专用错误弹窗")
            // 停止轮询，后续查询不再弹出新的弹窗
            stopQueryingResult()
            
            // 隐藏loading状态
            if (!isFinishing && !isDestroyed) {
                hideLoading()
            }
            
            // 使用专用的人脸检测错误弹窗
            FaceErrorHandler.handleError(this, errorMessage, object : FaceErrorHandler.ErrorActionListener {
                override fun onClose() {
                    LogUtils.d(TAG, "用户点击了关闭按钮")
                    enableSystemBackGesture()
                    finish()
                }
                
                override fun onTakePhoto() {
                    LogUtils.d(TAG, "用户点击了'去拍照'按钮")
                    // 启用手势控制，允许返回
                    enableSystemBackGesture()
                    // 返回重新选择图片
                    finish()
                }
                
                override fun onPickImage() {
                    LogUtils.d(TAG, "用户点击了'相册选择'按钮")
                    // 启用手势控制，允许返回
                    enableSystemBackGesture()
                    // 返回重新选择图片
                    finish()
                }
            })
            true
        } else false
    }
    
    /**
     * 检查并处理照片违规错误
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     * @return 如果是照片违规错误并已处理则返回true，否则false
     */
    internal fun checkAndHandlePhotoViolationError(errorCode: Int, errorMessage: String): Boolean {
        // Matches either on the error code or on substrings of the message. Unlike the no-face
        // path, it restores gestures before showing the dialog, and every dialog button simply
        // finishes the activity.
        return if (errorCode == FaceErrorHandler.ErrorCode.IMAGE_VIOLATION || 
            errorMessage.contains("1008007004") ||
            errorMessage.contains("违规")
        ) {
            LogUtils.d(TAG, "检测到照片违规错误，显示专用错误弹窗")
            
            // 隐藏loading状态
            if (!isFinishing && !isDestroyed) {
                hideLoading()
            }
            
            // 停止轮询和进度条
            stopQueryingResult()
            stopProgressAnimation()
            
            // 启用手势控制
            enableSystemBackGesture()
            
            // 使用专用的违规错误弹窗
            ErrorDialog.show(this,
                ErrorDialog.ErrorType.IMAGE_VALIDATION_ERROR,
                "您所选择的照片涉嫌违规，请重新选择一张后重试",
                object : ErrorDialog.OnErrorDialogClickListener {
                    override fun onCloseClick() {
                        LogUtils.d(TAG, "用户点击了关闭按钮")
                        finish()
                    }
                    
                    override fun onMainActionClick() {
                        LogUtils.d(TAG, "用户点击了'重新选择'按钮")
                        // 返回重新选择图片
                        finish()
                    }
                    
                    override fun onSecondaryActionClick() {
                        LogUtils.d(TAG, "用户点击了'去拍照'按钮")
                        // 返回重新选择图片
                        finish()
                    }
                }
            )
            true
        } else false
    }
    
    
    
    // ==================== 中台接口相关方法 ====================
    
    /**
     * 开始模块创建逻辑
     */
    private fun startModuleCreation() {
        // 1. 检查必要参数
        if (templateId.isEmpty()) {
            // Returning here leaves the loading GIF up with no request and no polling. The user
            // can still leave with the back button, or with the look-later button once it is
            // visible.
            LogUtils.e(TAG, "模板ID为空，无法开始制作")
            return
        }
        
        if (processingImageUrl.isEmpty()) {
            LogUtils.e(TAG, "图片路径为空，无法开始制作")
            LogUtils.e(TAG, "请检查 PhotoSelectionActivity 是否正确传递了图片路径")
            return
        }
        
        // 获取模板ID
        val moduleId = templateId.toLongOrNull() ?: 0L
        
        // The moduleId logged below is 0 whenever templateId could not be parsed as a Long.
        LogUtils.d(TAG, "=== 模板类型转换 ===")
        LogUtils.d(TAG, "客户端templateType: ${templateType}")
        
        // 客户端模板类型转换为服务器type；视频模式基于模板制作，按模板类型处理
        val serverType = when (templateType) {
            TYPE_VIDEO -> {
                LogUtils.d(TAG, "视频模式 -> 服务器type: 1 (模板) - 修正：视频制作使用模板类型")
                1 // 视频基于模板制作，使用模板类型
            }
            TYPE_MULTI_IMAGE -> {
                LogUtils.d(TAG, "多图模式 -> 服务器type: 2 (合集)")
                2 // 合集
            }
            TYPE_SINGLE_IMAGE -> {
                LogUtils.d(TAG, "单图模式 -> 服务器type: 1 (模板)")
                1 // 模板
            }
            else -> {
                LogUtils.d(TAG, "未知模式 -> 服务器type: 1 (默认模板)")
                1 // 默认模板
            }
        }
        
        LogUtils.d(TAG, "转换后服务器type: ${serverType}")
        LogUtils.d(TAG, "调用制作API，参数：moduleId=$moduleId, serverType=$serverType")
        LogUtils.d(TAG, "=== 模板类型转换结束 ===")
        
        // 2. 根据isUsingFaceLibrary判断制作方式
        LogUtils.d(TAG, "=== API选择逻辑 ===")
        AppLogger.logBoolean("isUsingFaceLibrary: ", isUsingFaceLibrary, TAG)
        LogUtils.d(TAG, "templateType: $templateType")
        AppLogger.logValue("faceId: ", faceId, TAG)
        LogUtils.d(TAG, "imgIds: ${imgIds.contentToString()}")
        
        // The face-library path tries imgIds first, then the single faceId, and otherwise
        // finishes. The file path requires localImagePath to name an existing file, and finishes
        // with a toast if not.
        if (isUsingFaceLibrary) {
            // 有人脸库选择，调用通过人脸ID制作模板接口
            LogUtils.d(TAG, "✓ 检测到使用人脸库制作模式")
            AppLogger.logValue("人脸ID: ", faceId, TAG)
            LogUtils.d(TAG, "人脸ID数组: ${imgIds.contentToString()}")
            AppLogger.logLong("人脸数量: ", faceNum, TAG)
            AppLogger.logValue("人脸图片URL: ", processingImageUrl, TAG)
            LogUtils.d(TAG, "模板ID: $moduleId, 服务器类型: $serverType")
            
            // 优先使用imgIds数组进行制作
            if (imgIds.isNotEmpty()) {
                LogUtils.d(TAG, "使用人脸ID数组制作")
                val faceIds = imgIds.toList()
                LogUtils.d(TAG, "人脸ID列表: $faceIds")
                // Errors on this path go through ImgIdsCreateCallback, which maps known server
                // messages to user text and then finishes.
                publicRepository.makeModuleWithImgIds(moduleId, serverType, faceIds, ImgIdsCreateCallback(this@CreationProgressActivity))
            } else if (faceId.isNotEmpty()) {
                // 降级到单个faceId
                LogUtils.d(TAG, "使用单个faceId制作")
                AppLogger.logValue("faceId: ", faceId, TAG)
                // A faceId that is not numeric finishes the screen without a toast.
                val faceIdLong = faceId.toLongOrNull()
                if (faceIdLong != null) {
                    val faceIds = listOf(faceIdLong)
                    LogUtils.d(TAG, "转换后的人脸ID列表: $faceIds")
                    try {
                        // This inline callback differs from ImgIdsCreateCallback on error. It
                        // calls handleMakeFailure, which shows a toast and finishes after a 2 s
                        // delay, with no message mapping.
                        publicRepository.makeModuleWithImgIds(moduleId, serverType, faceIds, object : com.norrarix.hyshow.repository.OperationCallback<SzkjMakeModuleRespAPPVO> {
                            // The response only starts the job; its request id is polled for the result.
                            override fun onSuccess(data: SzkjMakeModuleRespAPPVO) {
                                makeRequestId = data.makeRequestId ?: ""
                                showProgressBar()
                                startQueryingResult()
                            }
                            
                            override fun onError(error: String) {
                                this@CreationProgressActivity.handleMakeFailure(error)
                            }
                        })
                    } catch (e: Exception) {
                        TODO("Not yet implemented")
                    }
                } else {
                    LogUtils.e(TAG, "faceId转换失败: $faceId")
                    // Finishes without a toast or any error dialog.
                    finish()
                }
            } else {
                LogUtils.e(TAG, "人脸库制作模式但没有人脸ID")
                finish()
            }
        } else {
            // 没有人脸库选择，调用多图文件合成模块接口
            LogUtils.d(TAG, "✗ 检测到使用本地图片文件制作模式（玩法类型）")
            AppLogger.logValue("图片URL: ", processingImageUrl, TAG)
            AppLogger.logValue("本地图片路径: ", localImagePath, TAG)
            LogUtils.d(TAG, "模板ID: $moduleId, 服务器类型: $serverType")
            
            // 检查本地图片路径是否有效
            if (localImagePath.isEmpty()) {
                LogUtils.e(TAG, "本地图片路径为空，无法开始制作")
                ToastUtil.show(this, "本地图片路径为空，无法开始制作")
                finish()
                return
            }
            
            // 检查本地图片文件是否存在
            val imageFile = File(localImagePath)
            // The file is checked only for existence. Its size is logged below but not limited.
            if (!imageFile.exists()) {
                LogUtils.e(TAG, "本地图片文件不存在: $localImagePath")
                ToastUtil.show(this, "本地图片文件不存在，无法开始制作")
                finish()
                return
            }
            
            AppLogger.logValueWithSuffix("本地图片文件存在，大小: ", imageFile.length(), " bytes", TAG)
            
            LogUtils.d(TAG, "=== 调用makeFileModule接口 ===")
            AppLogger.logLong("moduleId: ", moduleId, TAG)
            LogUtils.d(TAG, "serverType: $serverType")
            LogUtils.d(TAG, "text: \"\" (空字符串)")
            AppLogger.logValue("localImagePath: ", localImagePath, TAG)
            LogUtils.d(TAG, "=== makeFileModule接口参数 ===")
            
            // The text parameter is always empty here. The response, including the request id to
            // poll, arrives in LocalFileCreateCallback.
            publicRepository.makeFileModule(
                moduleId = moduleId,
                serverType = serverType,
                text = "", // 根据需求使用空字符串
                filePath = localImagePath, // 使用本地图片文件路径
                callback = LocalFileCreateCallback(this)
            )
        }
        
        LogUtils.d(TAG, "=== 模板制作API调用完成 ===")
    }

    /**
     * 初始化轮询查询进度
     */
    private fun startQueryingResult() {
        // Runs one query immediately, then one every queryInterval. For example, with makeTime 45
        // the queries run at 0, 15, 30 s and so on. Each tick sends a new query without waiting
        // for the previous response.
        if (makeRequestId.isEmpty()) {
            LogUtils.w(TAG, "请求ID为空，无法开始轮询")
            return
        }
        
        queryErrorCount = 0
        AppLogger.logValue("开始轮询查询制作结果，请求ID: ", makeRequestId, TAG)
        LogUtils.d(TAG, "轮询间隔: ${queryInterval}毫秒 (${queryInterval/1000}秒)")
        
        // 设置轮询任务
        queryRunnable = object : Runnable {
            override fun run() {
                // The runnable queries first and then reposts itself. stopQueryingResult, called
                // from a response handler, removes the tick that is already scheduled.
                queryMakeResult()
                // 继续下一次轮询
                queryHandler.postDelayed(this, queryInterval)
            }
        }
        
        // 立即执行第一次查询
        queryMakeResult()
        // 然后开始定时轮询
        queryHandler.postDelayed(queryRunnable!!, queryInterval)
    }
    
    /**
     * 停止轮询查询
     */
    internal fun stopQueryingResult() {
        // A query already sent can still deliver its response after this, and that response is
        // handled normally.
        LogUtils.d(TAG, "停止轮询查询")
        queryRunnable?.let { queryHandler.removeCallbacks(it) }
        queryRunnable = null
    }
    
    /**
     * 查询制作结果
     */
    private fun queryMakeResult() {
        if (makeRequestId.isEmpty()) {
            LogUtils.w(TAG, "请求ID为空，跳过查询")
            return
        }
        
        AppLogger.logValue("查询制作结果，请求ID: ", makeRequestId, TAG)
        
        publicRepository.queryMakeModule(makeRequestId, object : com.norrarix.hyshow.repository.RepositoryCallback<List<SzkjMakeModuleRespAPPVO>> {
            override fun onSuccess(data: List<SzkjMakeModuleRespAPPVO>) {
                // Only the first element is read. An empty list leaves queryErrorCount unchanged
                // and polling continues.
                if (data.isNotEmpty()) {
                    // 查询成功，重置错误计数器
                    queryErrorCount = 0
                    
                    val result = data.first()
                    LogUtils.d(TAG, "查询结果状态: ${result.status}")
                    AppLogger.logValue("查询结果进度: ", result.progress, TAG)
                    
                    // Status 1 is success and 0 is failure; both stop polling. Status 2 and any
                    // other value keep polling, and updateCreationProgress only writes a log line.
                    when (result.status) {
                        1 -> {
                            // 制作成功
                            LogUtils.d(TAG, "制作成功")
                            stopQueryingResult()
                            handleMakeSuccess(result)
                        }
                        0 -> {
                            // 制作失败
                            LogUtils.d(TAG, "制作失败")
                            stopQueryingResult()
                            // failMsg is passed straight to handleMakeFailure, which shows it in a
                            // toast.
                            handleMakeFailure(result.failMsg)
                        }
                        2 -> {
                            // 制作中，继续轮询
                            LogUtils.d(TAG, "制作中，继续轮询")
                            updateCreationProgress("制作中...")
                        }
                        else -> {
                            // 其他状态，继续轮询
                            LogUtils.w(TAG, "未知状态: ${result.status}，继续轮询")
                            updateCreationProgress("处理中...")
                        }
                    }
                } else {
                    AppLogger.logValue("查询结果为空", "", TAG)
                }
            }
            
            override fun onError(error: String) {
                AppLogger.logError("查询制作结果失败: ", error, TAG)
                // The increment comes before the checks, so the count is already up to date when
                // checked. For example, two unmatched errors keep polling, and the third reaches 3
                // and is treated as a system error.
                queryErrorCount++
                
                // 检查是否为未检测到人脸错误，如果是则显示专用错误弹窗
                if (!checkAndHandleNoFaceError(error)) {
                    // 其他错误，检查是否为系统错误或文件错误
                    if (!checkAndHandleSystemError(error)) {
                        // 其他错误，继续轮询
                        LogUtils.w(TAG, "查询出现其他错误，继续轮询")
                    }
                }
            }
        })
    }
    
    /**
     * 检查并处理系统错误或文件错误
     * @param errorMessage 错误信息
     * @return 如果是系统错误或文件错误（或连续查询失败达到最大错误次数）并已处理则返回true，否则false
     */
    private fun checkAndHandleSystemError(errorMessage: String): Boolean {
        // Matching is by plain substring. Any message that merely contains text such as "500" or
        // "timeout" anywhere counts as a system error, and so does any failure once
        // MAX_QUERY_ERROR_COUNT queries in a row have failed.
        val isSystemError = queryErrorCount >= MAX_QUERY_ERROR_COUNT ||
                errorMessage.contains("系统错误") ||
                errorMessage.contains("服务器错误") ||
                errorMessage.contains("网络错误") ||
                errorMessage.contains("500") ||
                errorMessage.contains("502") ||
                errorMessage.contains("503") ||
                errorMessage.contains("504") ||
                errorMessage.contains("timeout") ||
                errorMessage.contains("连接超时") ||
                errorMessage.contains("请求超时") ||
                errorMessage.contains("文件不存在") ||
                errorMessage.contains("无法从路径创建文件") ||
                errorMessage.contains("无法创建文件上传请求") ||
                errorMessage.contains("API调用创建失败") ||
                errorMessage.contains("文件上传失败") ||
                errorMessage.contains("上传失败") ||
                errorMessage.contains("创建文件失败") ||
                errorMessage.contains("文件路径错误") ||
                errorMessage.contains("网络连接失败") ||
                errorMessage.contains("服务器连接失败")
        
        // On a match, polling and the progress tick stop but the activity stays open. Gestures are
        // not re-enabled here, and the user leaves through the look-later or back buttons.
        return if (isSystemError) {
            LogUtils.w(TAG, "检测到系统错误或文件错误: $errorMessage")
            
            // 停止轮询和进度条
            stopQueryingResult()
            stopProgressAnimation()
            
            // 显示"稍后查看"按钮
            binding.tvLookLater.visibility = View.VISIBLE
            
            true
        } else false
    }
    
    /**
     * 处理制作成功
     */
    internal fun handleMakeSuccess(result: SzkjMakeModuleRespAPPVO) {
        // Checks run in a fixed order: template points > 0, then free template, then free
        // creation, then viewType 0. Each of these goes straight to the result page, and only when
        // none applies does the pay popup run.
        LogUtils.d(TAG, "处理制作成功结果")

        // 启用手势控制，允许返回
        enableSystemBackGesture()
        
        // 制作结束后显示"稍后查看"按钮
        binding.tvLookLater.visibility = View.VISIBLE
        
        // 显示成功提示
        ToastUtil.show(this, "制作完成！")
        updateCreationProgress("制作完成！")
        
        // 生成结果URL列表
        LogUtils.d(TAG, "跳转到结果页面，类型: $templateType")
        AppLogger.logValue("模板标题: ", templateTitle, TAG)
        AppLogger.logValue("制作结果: ", result.result, TAG)
        LogUtils.d(TAG, "结果列表: ${result.resultList}")
        
        // Order of URLs: the single result first, then every list entry. For example, result "a"
        // with list ["b","c"] gives [a, b, c]. A URL present in both is added twice.
        val resultUrls = mutableListOf<String>()
        result.result?.let { if (it.isNotEmpty()) resultUrls.add(it) }
        result.resultList?.let { if (it.isNotEmpty()) resultUrls.addAll(it) }
        
        LogUtils.d(TAG, "最终结果URL列表: $resultUrls")

        // 检查是否为积分类模板
        if (templatePoints > 0) {
            // 积分类模板：直接跳转到结果页面，不显示付费弹窗
            AppLogger.logValueWithSuffix("积分类模板（需要积分: ", templatePoints, "），跳过付费弹窗，直接跳转到结果页", TAG)
            navigateToResultPage(templateType, result, resultUrls)
            return
        }
        
        // 检查是否为免费模板，如果是则跳过所有会员相关流程，直接跳转到结果页
        if (isFreeTemplate) {
            LogUtils.d(TAG, "免费模板，跳过付费弹窗，直接跳转到结果页")
            navigateToResultPage(templateType, result, resultUrls)
            return
        }
        
        // 检查是否为观看激励视频免费制作的模板，如果是则跳过所有会员相关流程，直接跳转到结果页
        if (isFreeCreated) {
            LogUtils.d(TAG, "观看激励视频免费制作的模板，跳过付费弹窗，直接跳转到结果页")
            navigateToResultPage(templateType, result, resultUrls)
            return
        }
        
        // ========== 触发制作后付费弹窗 ==========
        // 检查是否为 viewType=0（审核模式），如果是则跳过制作后付费弹窗
        val viewType = PayPopManager.getInstance().getViewType()
        // viewType is read from PayPopManager each time. Only exactly 0 skips the popup.
        if (viewType == 0) {
            LogUtils.d(TAG, "审核模式（viewType=0），跳过付费弹窗，直接跳转到结果页")
            navigateToResultPage(templateType, result, resultUrls)
            return
        }
        
        // 保存结果数据供回调使用
        pendingResultType = templateType
        // Stored before triggerPayPop because its callbacks can run after this method returns.
        // They read the result back from these fields.
        pendingResult = result
        pendingResultUrls = resultUrls
        
        // 使用触发管理器统一处理
        PayPopTriggerManager.triggerPayPop(
            activity = this,
            position = "after",
            onComplete = { popConfig ->
                // 处理完成回调
                if (popConfig != null) {
                    LogUtils.d(TAG, "检测到付费弹窗配置或挽留弹窗关闭")
                    // When necessarily is 1, the pending data is dropped and no navigation
                    // happens, so the user stays on this screen with polling already stopped.
                    if (popConfig.necessarily == 1) {
                        // 硬卡模式，清除保存的数据，不继续制作流程
                        LogUtils.d(TAG, "硬卡模式，不继续制作流程")
                        clearPendingResultData()
                    } else {
                        // 非硬卡模式，跳转到结果页面
                        LogUtils.d(TAG, "非硬卡模式，继续制作流程")
                        navigateToResultPageWithPendingData()
                    }
                } else {
                    // 没有显示弹窗，正常跳转
                    LogUtils.d(TAG, "无需显示付费弹窗，继续跳转到结果页面")
                    navigateToResultPageWithPendingData()
                }
            },
            skipOrientationCheck = true,
            forceShow = false,
            onRetentionDialogClosed = { popConfig ->
                // 挽留弹窗关闭回调，处理待显示的弹窗
                LogUtils.d(TAG, "挽留弹窗关闭，检查硬卡并跳转到结果页")
                if (popConfig != null && popConfig.necessarily == 1) {
                    // 硬卡模式，不继续制作流程
                    LogUtils.d(TAG, "硬卡模式，不继续制作流程")
                    // Both onComplete and this callback may lead here. Because the pending data is
                    // cleared after the first navigation, a second call only logs an error and
                    // does not open the result page twice.
                    clearPendingResultData()
                } else {
                    // 非硬卡模式或无配置，跳转到结果页
                    LogUtils.d(TAG, "非硬卡模式或无配置，继续跳转到结果页面")
                    navigateToResultPageWithPendingData()
                }
            }
        )
    }
    
    /**
     * 跳转到结果页面
     */
    private fun navigateToResultPage(type: Int, result: SzkjMakeModuleRespAPPVO, resultUrls: List<String>) {
        // Sends the points, free-creation and free-template flags along with the URLs. result_id
        // carries result.result, or an empty string, and the finish below ends this screen.
        LogUtils.d(TAG, "跳转到结果页面")
        
        // 检查是否为积分制作
        val isPointsCreated = templatePoints > 0
        LogUtils.d(TAG, "模板积分: $templatePoints, 是否为积分制作: $isPointsCreated")
        
        // 跳转到结果页面
        val intent = Intent(this, CreationResultActivity::class.java).apply {
            putExtra("result_type", type)
            putExtra("result_id", result.result ?: "")
            putExtra("result_title", templateTitle)
            putStringArrayListExtra("result_images", ArrayList(resultUrls))
            // 传递封面生成时间戳
            putExtra("EXTRA_RESULTCOVER_TIME", resultcoverTime)
            // 传递积分制作标记
            putExtra("is_points_created", isPointsCreated)
            // 传递免费制作标记
            putExtra("is_free_created", isFreeCreated)
            // 传递免费模板标记
            putExtra("is_free_template", isFreeTemplate)
            // If CreationResultActivity is already in the task, the activities above it are
            // removed and it receives this intent.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        
        // 标记已跳转到结果页面
        hasNavigatedToResult = true
        LogUtils.d(TAG, "已标记成功跳转到结果页面，标记清除将由 CreationResultActivity 处理")
        
        startActivity(intent)
        finish()
    }
    
    /**
     * 使用保存的数据跳转到结果页（用于弹窗处理完成后）
     */
    private fun navigateToResultPageWithPendingData() {
        // All three fields must be non-null. They are set together in handleMakeSuccess, so a null
        // here means the data was already used or cleared.
        val type = pendingResultType
        val result = pendingResult
        val resultUrls = pendingResultUrls
        
        if (type != null && result != null && resultUrls != null) {
            LogUtils.d(TAG, "使用保存的结果数据跳转到结果页")
            navigateToResultPage(type, result, resultUrls)
            clearPendingResultData()
        } else {
            LogUtils.e(TAG, "保存的结果数据不完整，无法跳转到结果页")
            LogUtils.e(TAG, "resultType: $type, result: $result, resultUrls: $resultUrls")
        }
    }
    
    /**
     * 清除保存的结果数据
     */
    private fun clearPendingResultData() {
        pendingResultType = null
        pendingResult = null
        pendingResultUrls = null
    }
    
    /**
     * 处理制作失败
     */
    internal fun handleMakeFailure(failMsg: String) {
        // Restores gestures and shows the look-later button, then finishes after 2 s. The delay
        // leaves the failure toast visible before the screen closes.
        LogUtils.w(TAG, "处理制作失败: $failMsg")
        
        // 埋点：制作出错弹窗
        UmengEventTracker.trackProcessPage(
            this,
            "pop_making_error",
            templateId
        )
        
        // 启用手势控制，允许返回
        enableSystemBackGesture()

            // 制作结束后显示"稍后查看"按钮
            binding.tvLookLater.visibility = View.VISIBLE

        // 显示失败提示
        ToastUtil.show(this, "制作失败: $failMsg")
        updateCreationProgress("制作失败: $failMsg")
        
        // 延迟2秒后退出
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed finish is skipped if the user already left in the meantime.
            if (!isFinishing && !isDestroyed) {
                LogUtils.d(TAG, "制作失败，退出制作界面")
                finish()
            }
        }, 2000)
    }
    
    /**
     * 更新创建进度
     */
    internal fun updateCreationProgress(message: String) {
        // Only writes a log line. It makes no change to the views.
        AppLogger.logValue("更新制作进度: ", message, TAG)
    }
    
    
    /**
     * Runs on every destroy, including after navigating to the result page. Polling and progress
     * ticks are removed so their runnables do not touch the views afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 停止轮询
        stopQueryingResult()
        // 停止进度条动画
        stopProgressAnimation()
        // 清理资源
        enableSystemBackGesture()
        // 清除免费制作标记
        clearFreeCreationAllowedFlag()
    }
    
    /**
     * 清除免费制作标记
     */
    private fun clearFreeCreationAllowedFlag() {
        // Writes false unconditionally, whatever the stored value or whether navigation happened.
        // Called from both close buttons and again in onDestroy, so the write can happen twice.
        LogUtils.d(TAG, "检测到观看激励视频免费制作标记，且未成功跳转到结果页面，清除标记")
        val sharedPrefsManager = SharedPreferencesManager.getInstance()
        sharedPrefsManager.saveBoolean("free_creation_allowed", false)
        LogUtils.d(TAG, "已清除观看激励视频免费制作标记")
    }
    
    /**
     * 加载横幅广告
     */
    private fun loadBannerAd() {
        // An empty placement id skips loading. Otherwise the banner goes into the layout's
        // container, and nothing is loaded if that container is absent.
        val bannerPlacementId = AdPlacementIds.getBanner()
        
        if (bannerPlacementId.isEmpty()) {
            LogUtils.w(TAG, "横幅广告位ID为空，跳过加载")
            return
        }
        
        // 使用xml布局中定义的广告容器
        binding.bannerAdContainer?.let { container ->
            TakuAdManager.showBannerAd(
                context = this,
                adContainer = container,
                placementId = bannerPlacementId,
                position = TakuAdManager.BannerPosition.BOTTOM
            )
            LogUtils.d(TAG, "横幅广告加载请求已发送")
        }
    }
    
    /**
     * The 200 ms delay lets the screen settle on resume before PayPopTriggerManager checks for a
     * dialog that is still pending.
     */
    override fun onResume() {
        super.onResume()
        
        // 页面恢复时，检查是否有待显示的弹窗
        LogUtils.d(TAG, "onResume - 检查是否有待处理的弹窗")
        
        // 延迟检查，避免在页面刚恢复时立即显示
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing && !isDestroyed) {
                PayPopTriggerManager.checkPendingDialogAfterMembershipClosed(this)
            }
        }, 200)
    }
    
    /**
     * Focus returns after any dialog or other window closes, so the full gesture suppression is
     * applied again at that point.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // 窗口获得焦点时重新禁用手势
        if (hasFocus) {
            binding.root.post {
                try {
                    disableSystemBackGesture()
                } catch (e: Exception) {
                    AppLogger.logError("设置手势控制失败: ", e.message, TAG)
                }
            }
        }
    }
    
    /**
     * 重写onBackPressed，拦截系统返回事件
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so the back key never closes this screen. The user leaves only
        // through the back or look-later buttons, an error dialog, or the finish in the success
        // and failure paths.
        LogUtils.d(TAG, "用户尝试返回，但在制作过程中被屏蔽")
        // 显示提示信息
        ToastUtil.show(this, "制作过程中无法返回，请等待制作完成")
    }
    
    /**
     * 本地图片文件制作回调
     */
    private class LocalFileCreateCallback(
        private val activity: CreationProgressActivity
    ) : com.norrarix.hyshow.repository.OperationCallback<SzkjMakeModuleRespAPPVO> {
        
        /**
         * This handles the initial upload response. It keeps the request id for polling and swaps the
         * loading view for the progress bar. A blank makeRequestId makes startQueryingResult return without polling.
         */
        override fun onSuccess(data: SzkjMakeModuleRespAPPVO) {
            val TAG = "LocalFileCreateCallback"
            LogUtils.d(TAG, "本地图片文件创建成功: ${data.result}")
            LogUtils.d(TAG, "完整响应数据: $data")
            
            // 检查响应数据的完整性
            if (data.result.isNullOrBlank()) {
                LogUtils.w(TAG, "响应数据中result字段为空")
            }
            if (data.makeRequestId.isNullOrBlank()) {
                LogUtils.w(TAG, "响应数据中makeRequestId字段为空")
            }
            
            // 保存请求ID，用于轮询查询
            activity.makeRequestId = data.makeRequestId ?: ""
            
            // 停止loading，开始轮询查询进度
            activity.showProgressBar()
            activity.startQueryingResult()
        }
        
        /**
         * A no-face error goes to the dedicated dialog and the activity stays open until the user
         * picks an action. Any other error shows the raw message in a toast and finishes at once.
         */
        override fun onError(error: String) {
            val TAG = "LocalFileCreateCallback"
            com.norrarix.hyshow.utils.LogUtils.e(TAG, "本地图片文件创建失败: $error")
            
            // 检查是否为人脸检测错误，如果是则显示专用错误弹窗
            if (activity.checkAndHandleNoFaceError(error)) {
                // 人脸检测错误已处理，直接返回
                return
            }
            
            // 其他错误，使用传统处理方式
            activity.showLoading()
            ToastUtil.show(activity, error)
            // 显示"稍后查看"按钮，允许用户返回
            activity.binding.tvLookLater.visibility = View.VISIBLE
            activity.finish()
        }
    }
    
    /**
     * 人脸库制作回调
     */
    private class ImgIdsCreateCallback(
        private val activity: CreationProgressActivity
    ) : com.norrarix.hyshow.repository.OperationCallback<SzkjMakeModuleRespAPPVO> {
        
        /**
         * Behaves like LocalFileCreateCallback.onSuccess. The request id, or an empty string, is
         * stored before polling, so a blank id leaves the progress bar running with no polling.
         */
        override fun onSuccess(data: SzkjMakeModuleRespAPPVO) {
            val TAG = "ImgIdsCreateCallback"
            com.norrarix.hyshow.utils.LogUtils.d(TAG, "人脸库制作成功: ${data.result}")
            com.norrarix.hyshow.utils.LogUtils.d(TAG, "完整响应数据: $data")
            
            // 检查响应数据的完整性
            if (data.result.isNullOrBlank()) {
                com.norrarix.hyshow.utils.LogUtils.w(TAG, "响应数据中result字段为空")
            }
            if (data.makeRequestId.isNullOrBlank()) {
                com.norrarix.hyshow.utils.LogUtils.w(TAG, "响应数据中makeRequestId字段为空")
            }
            
            // 保存请求ID，用于轮询查询
            activity.makeRequestId = data.makeRequestId ?: ""
            
            // 停止loading，开始轮询查询进度
            activity.showProgressBar()
            activity.startQueryingResult()
        }
        
        /**
         * The branches are tested in order and the first substring match picks the message. For
         * example, an error containing "1008007004" gets the photo-violation text. Unmatched
         * errors are shown unchanged, and the screen finishes at once with no dialog.
         */
        override fun onError(error: String) {
            val TAG = "ImgIdsCreateCallback"
            com.norrarix.hyshow.utils.LogUtils.e(TAG, "人脸库制作失败: $error")
            // 显示"稍后查看"按钮，允许用户返回
            activity.binding.tvLookLater.visibility = View.VISIBLE
            // 处理后端约束校验规则的特殊错误信息
            val errorMessage = when {
                error.contains("未检测到人脸") || error.contains("1008007001") -> {
                    "未检测到人脸，请重新选择一张照片进行合成"
                }
                error.contains("照片未检测到人脸") -> {
                    "照片未检测到人脸，请重新选择一张照片进行合成"
                }
                error.contains("参数校验失败") -> {
                    "参数校验失败，请检查输入信息"
                }
                error.contains("未找到指定的模板或合集") -> {
                    "模板不存在，请重新选择模板"
                }
                error.contains("人脸图片不存在") -> {
                    "人脸图片不存在，请重新选择照片"
                }
                error.contains("权限验证失败") -> {
                    "权限验证失败，请检查登录状态"
                }
                error.contains("模块服务异常") || 
                error.contains("服务器内部错误") -> {
                    "服务器繁忙，请稍后重试"
                }
                error.contains("网络请求异常") -> {
                    "网络请求异常，请检查网络连接"
                }
                error.contains("多张人脸数据检测失败") || error.contains("1008007004") -> {
                    "照片涉嫌违规，请重新选择一张后重试"
                }
                else -> error
            }
            
            ToastUtil.show(activity, errorMessage)
            activity.finish()
        }
    }
}
