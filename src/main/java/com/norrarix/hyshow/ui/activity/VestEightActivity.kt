/*
 * Runs a screen where the user supplies a photo from the gallery or camera, picks a template from
 * category tabs in a ViewPager2, submits a making job, polls it, and then shows or saves the
 * result. handleStartCreate requires both an image and a template. checkMembershipPermission and
 * checkUserPointsAndProceed then gate on the free flag, membership and points, and
 * proceedWithImageValidation branches on faceNum. Face-free templates go through validation, a
 * precheck and makeFileModule, while face templates go through upload, addUserImg and a face id
 * lookup before makeModuleWithImgIds. The selected image, selected module, makeRequestId and the
 * polling runnable are fields that these asynchronous callbacks share.
 */
package com.norrarix.hyshow.ui.activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.content.FileProvider
import com.zenvodex.xjps.databinding.ActivityVestEightBinding
import com.bumptech.glide.Glide
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.SzkjMakeModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserImgRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.BannerStringAdapter
import com.norrarix.hyshow.ui.adapter.VestEightCategoryPagerAdapter
import com.norrarix.hyshow.ui.dialog.ErrorDialog
import com.norrarix.hyshow.ui.fragment.VestEightCategoryFragment
import com.norrarix.hyshow.utils.CategoryDataManager
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.CreationPreCheckManager
import com.norrarix.hyshow.utils.ErrorDialogUtils
import com.norrarix.hyshow.utils.FaceErrorHandler
import com.norrarix.hyshow.utils.FaceIdCacheManager
import com.norrarix.hyshow.utils.GlideUtil
import com.norrarix.hyshow.utils.HarmonyOSImageProcessor
import com.norrarix.hyshow.utils.ImagePathAdapter
import com.norrarix.hyshow.utils.ImageUploadManager
import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.OPPOCompatibilityUtils
import com.norrarix.hyshow.utils.OPPOXFindImageValidator
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UserInfoManager
import com.norrarix.hyshow.utils.XPermissionManager
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.permissions.OnPermissionCallback
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 马甲八壳 - 模板选择页面
 * 实现分类标签栏显示分类数据，支持三种展示类型
 */
class VestEightActivity : BaseActivity<ActivityVestEightBinding>(), VestEightCategoryFragment.OnLoadMoreListener {

    val TAG = "VestEightActivity"
    
    // 数据管理器
    private val categoryDataManager = CategoryDataManager()
    
    // 权限管理器
    private val permissionManager = XPermissionManager.getInstance()
    
    // 制作前置检测管理器
    val preCheckManager = CreationPreCheckManager(this)
    
    // 公共仓库
    private val publicRepository = PublicRepository()
    
    // 分类数据
    var categoryList: List<SzkjModuleCategoryRespAPPVO> = emptyList()
    var currentTabId: Long = 0L
    
    // ViewPager2适配器
    lateinit var categoryPagerAdapter: VestEightCategoryPagerAdapter
    
    /**
     * 获取对应的Fragment实例
     */
    fun getFragmentAtPosition(position: Int): VestEightCategoryFragment? {
        // Any exception from the adapter lookup becomes a logged warning and null. This includes
        // reading categoryPagerAdapter before setupViewPager has assigned it.
        // updateTemplateSelectionInAllFragments relies on this and simply skips positions that
        // come back null.
        return try {
            categoryPagerAdapter.getFragmentAt(position)
        } catch (e: Exception) {
            LogUtils.w(TAG, "获取Fragment失败: ${e.message}")
            null
        }
    }
    
    // 每个分类的加载状态管理
    val categoryPageMap = mutableMapOf<Long, Int>()
    /**
     * In-flight flag for each category id, where a missing key counts as false. loadCategoryData
     * sets it to true before each request and drops new requests for that id while it stays true,
     * so clearing it is what lets the next page load.
     */
    val categoryLoadingMap = mutableMapOf<Long, Boolean>()
    val categoryHasMoreMap = mutableMapOf<Long, Boolean>()
    
    // 当前选中的图片相关
    private var selectedImageUri: Uri? = null
    /**
     * Holds the current photo. handleStartCreate refuses to start while selectedImageUri is null.
     * selectedImagePath holds a resolved local file path, and proceedWithImageValidation
     * overwrites it each time creation starts.
     */
    private var selectedImagePath: String? = null
    /**
     * Holds the chosen template. Every path that sets a new image resets this to null, so a
     * template must be picked after the image before the start button switches to the active
     * colour.
     */
    private var selectedModule: SzkjModuleRespAPPVO? = null
    /**
     * Created by permissionManager.createImageFile before the camera is launched. Request code
     * 2001 in onActivityResult reads the photo back from this file instead of from the returned
     * intent.
     */
    private var currentPhotoFile: File? = null
    
    // 制作轮询相关
    private var makeRequestId: String = ""
    /**
     * Bound to the main looper, so the polling runnable and every queryMakeResult call it triggers
     * start on the UI thread. stopQueryingResult removes pending posts from this same handler.
     */
    private val queryHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null from startQueryingResult until stopQueryingResult. The runnable posts itself again
     * after each run, so this reference is what removeCallbacks needs to end the loop.
     */
    private var queryRunnable: Runnable? = null
    
    // 动态轮询频率控制
    private var queryInterval: Long = 10000L // 默认10秒，会根据模板制作时长动态调整
    var queryErrorCount: Int = 0
    val MAX_QUERY_ERROR_COUNT: Int = 3
    
    /**
     * 根据模板制作时长计算轮询间隔
     */
    private fun calculateQueryInterval(makeTime: Long): Long {
        // Maps the template's makeTime, in seconds, to a polling delay in milliseconds. The
        // thresholds are inclusive upper bounds: 30 gives 5000, 45 gives 10000, 120 gives 15000
        // and 121 gives 20000. Zero and negative values fall into the first branch.
        // startQueryingResult passes 60 when makeTime is null, which yields 10000.
        return when {
            makeTime <= 30 -> 5000L   // 30秒以内：5秒
            makeTime <= 60 -> 10000L  // 1分钟：10秒
            makeTime <= 120 -> 15000L // 2分钟：15秒
            else -> 20000L            // 2分钟以上：20秒
        }
    }
    
    // 界面结果相关
    private var resultType: Int = TYPE_SINGLE_IMAGE
    /**
     * Result URLs for the current job. The single, multi and video setup methods and
     * saveResultToLocal read from this list, and hideResultView empties it.
     */
    private var resultImages: List<String> = emptyList()
    /**
     * Copy of makeRequestId taken when a job succeeds; hideResultView clears it.
     */
    private var creationTaskId: String = ""
    
    /**
     * Holds the three display types and the video-prepared handler. The mapping from a module to a
     * display type is repeated in several methods: type 2 gives TYPE_VIDEO, type 1 with moduleType
     * 2 gives TYPE_MULTI_IMAGE, and anything else, null included, gives TYPE_SINGLE_IMAGE.
     */
    companion object {
        // 展示类型常量
        const val TYPE_VIDEO = 1          // 展示类型-视频
        const val TYPE_MULTI_IMAGE = 2    // 展示类型-多张图片
        const val TYPE_SINGLE_IMAGE = 3   // 展示类型-单张图片

        /**
         * 结果视频准备完成：循环播放（BaseActivityPreparedListener 的默认分支）
         */
        @JvmStatic
        fun onMediaPrepared(activity: VestEightActivity, mp: MediaPlayer) {
            // Looping is set on the MediaPlayer in every case, but playback starts only while the
            // activity is neither finishing nor destroyed. A prepare that completes after the user
            // has left therefore does not start the video view.
            mp.isLooping = true
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.binding.resultVideoView.start()
            }
        }
    }
    
    /**
     * Inflates the generated binding that the base class then exposes as binding.
     */
    override fun getViewBinding(inflater: LayoutInflater): ActivityVestEightBinding {
        return ActivityVestEightBinding.inflate(inflater)
    }
    
    override fun initView() {
        LogUtils.d(TAG, "初始化审核界面")
        
        // The order matters. setupViewPager assigns the lateinit categoryPagerAdapter before
        // loadTemplateData starts the asynchronous category request. The first button paint is
        // grey because selectedModule is still null. An exception from any step skips the
        // remaining steps and is reported only by a toast.
        try {
            setupClickListeners()
            setupResultClickListeners()  // 设置结果页面点击监听器
            setupViewPager()
            updateStartCreateButtonBackground()
            
            // 加载分类数据
            loadTemplateData()
            
            LogUtils.d(TAG, "审核界面初始化完成")
        } catch (e: Exception) {
            LogUtils.e(TAG, "初始化审核界面失败", e)
            ToastUtil.show(this, "界面初始化失败，请重试")
        }
    }
    
    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 添加图片按钮
        ClickUtils.setOnClickListener(binding.imgAdd) {
            // The image area and ivGalleryRight both lead to handleAddImage, and ivCameraLeft
            // leads to handleTakePhoto. The bottom and top buttons for works and profile open the
            // same two activities, so either pair can change without touching the image flow.
            LogUtils.d(TAG, "点击添加图片按钮")
            handleAddImage()
        }
        
        // 开始制作按钮
        ClickUtils.setOnClickListener(binding.tvStartCreate) {
            LogUtils.d(TAG, "点击开始制作按钮")
            handleStartCreate()
        }
        
        // 制作结果按钮
        ClickUtils.setOnClickListener(binding.tvMyWorker) {
            LogUtils.d(TAG, "点击制作结果按钮")
            startActivity(Intent(this, WorksCollectionActivity::class.java))
        }
        
        // 设置按钮
        ClickUtils.setOnClickListener(binding.tvSettings) {
            LogUtils.d(TAG, "点击设置按钮")
            startActivity(Intent(this, MyProfileActivity::class.java))
        }
        
        // 顶部我的按钮
        ClickUtils.setOnClickListener(binding.ivMine) {
            LogUtils.d(TAG, "点击顶部我的按钮")
            startActivity(Intent(this, MyProfileActivity::class.java))
        }
        
        // 顶部制作结果按钮
        ClickUtils.setOnClickListener(binding.ivWorker) {
            LogUtils.d(TAG, "点击顶部制作结果按钮")
            startActivity(Intent(this, WorksCollectionActivity::class.java))
        }
        
        // 左侧拍照按钮
        ClickUtils.setOnClickListener(binding.ivCameraLeft) {
            LogUtils.d(TAG, "点击左侧拍照按钮")
            handleTakePhoto()
        }
        
        // 右侧相册按钮
        ClickUtils.setOnClickListener(binding.ivGalleryRight) {
            LogUtils.d(TAG, "点击右侧相册按钮")
            handleAddImage()
        }
    }
    
    override fun onDestroy() {
        // Stopping polling here matters because queryHandler lives on the main looper. Without it,
        // the self-reposting runnable would keep querying and calling back into this activity
        // after it is destroyed. The rotating icon and any playing result video are also stopped
        // here.
        super.onDestroy()
        // 页面销毁时停止轮询并清理动画
        stopQueryingResult()
        binding.ivCreatingIcon.clearAnimation()
        if (binding.resultVideoView.isPlaying) {
            binding.resultVideoView.stopPlayback()
        }
    }
    
    /**
     * 处理添加图片
     */
    fun handleAddImage() {
        // Entry point for the gallery. It is reached from the image buttons and from the main
        // action of several image error dialogs.
        LogUtils.d(TAG, "处理添加图片")
        
        // 检查存储权限
        if (!permissionManager.hasStoragePermission(this)) {
            LogUtils.d(TAG, "没有存储权限，请求权限")
            requestStoragePermission()
            return
        }
        
        try {
            // permissionManager builds the picker intent. A failure while building or starting it
            // shows the exception message in a toast instead of crashing.
            val intent = permissionManager.openGallery(this)
            startActivityForResult(intent, 2002)
        } catch (e: Exception) {
            LogUtils.e(TAG, "打开相册失败: ${e.message}")
            ToastUtil.show(this, "打开相册失败: ${e.message}")
        }
    }
    
    /**
     * 处理选择的图片：验证、处理并解析出本地路径
     */
    private fun handleImageSelected(uri: Uri) {
        // Runs a fixed pipeline on a picked URI: validate it, process it, resolve a readable local
        // file, confirm the file exists, and only then commit the new image and clear the current
        // template. If the validator or the processor rejects the image, the validation dialog is
        // shown and the previous selection stays untouched.
        try {
            LogUtils.d(TAG, "=== 开始处理选择的图片 ===")
            LogUtils.d(TAG, "图片URI: $uri")
            LogUtils.d(TAG, "=== 开始OPPO X Find图片验证 ===")
            
            val validationResult = OPPOXFindImageValidator.validateImage(this, uri)
            if (!validationResult.isValid) {
                LogUtils.e(TAG, "图片验证失败: ${validationResult.message}")
                showImageValidationErrorDialog(validationResult.message)
                return
            }
            
            val processingResult = HarmonyOSImageProcessor.processHarmonyOSImage(this, uri)
            if (!processingResult.success) {
                LogUtils.e(TAG, "图片处理失败: ${processingResult.message}")
                showImageValidationErrorDialog(processingResult.message)
                return
            }
            
            // The processor may return a new URI. When it returns none, the original URI is used
            // for every step below.
            val finalUri = processingResult.finalUri ?: uri
            
            // 依次尝试多种方式获取本地路径
            var imagePath: String? = permissionManager.getImagePath(this, finalUri)
            if (imagePath.isNullOrEmpty()) {
                LogUtils.d(TAG, "无法直接获取图片路径，尝试复制到私有目录")
                imagePath = ImagePathAdapter.copyImageToPrivateDir(this, finalUri)
            }
            if (imagePath.isNullOrEmpty()) {
                imagePath = ImagePathAdapter.getUnifiedImagePath(this, finalUri)
            }
            if (imagePath.isNullOrEmpty()) {
                imagePath = processingResult.compressedPath
                LogUtils.d(TAG, "使用压缩后的图片路径: $imagePath")
            }
            
            // 仍然没有路径时，复制到缓存目录的临时文件
            if (imagePath.isNullOrEmpty()) {
                try {
                    contentResolver.openInputStream(finalUri)?.use { input ->
                        val tempFile = File.createTempFile("selected_image_", ".jpg", cacheDir)
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                        imagePath = tempFile.absolutePath
                        LogUtils.d(TAG, "创建临时文件: $imagePath")
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "创建临时文件失败: ${e.message}")
                }
            }
            
            // Copied into a val because imagePath is a var written inside a lambda, which stops
            // Kotlin from smart-casting it after the null check.
            val path = imagePath
            if (path.isNullOrEmpty()) {
                LogUtils.e(TAG, "无法获取图片路径")
                ToastUtil.show(this, "无法获取图片，请重试")
                return
            }
            
            val file = File(path)
            if (!file.exists()) {
                LogUtils.e(TAG, "图片文件不存在: $path")
                ToastUtil.show(this, "图片文件不存在，请重试")
                return
            }
            
            // This is the commit point: the path, the URI and a null template are set together.
            // The button is then repainted grey, and passing null clears the highlight in every
            // created fragment.
            selectedImagePath = path
            selectedImageUri = finalUri
            selectedModule = null
            updateStartCreateButtonBackground()
            updateTemplateSelectionInAllFragments(null)
            LogUtils.d(TAG, "图片选择成功，路径: $path, 大小: ${file.length()} bytes")
            
            // The preview loads from the file first and falls back to the URI string. If both fail
            // it is only logged, since the selection is already stored.
            try {
                GlideUtil.load(this, file, binding.imgAdd)
                LogUtils.d(TAG, "图片已加载到imgAdd")
            } catch (e: Exception) {
                LogUtils.e(TAG, "加载图片到imgAdd失败: ${e.message}")
                try {
                    GlideUtil.load(this, finalUri.toString(), binding.imgAdd)
                } catch (e2: Exception) {
                    LogUtils.e(TAG, "使用URI加载图片也失败: ${e2.message}")
                }
            }
            
            ToastUtil.show(this, "图片已选择，可以点击模板进行制作")
            LogUtils.d(TAG, "=== 图片处理完成 ===")
        } catch (e: Exception) {
            LogUtils.e(TAG, "处理选择的图片失败: ${e.message}")
            ToastUtil.show(this, "处理图片失败: ${e.message}")
        }
    }
    
    /**
     * 处理开始制作
     */
    fun handleStartCreate() {
        // The checks run in a fixed order, image before template, so with neither chosen the user
        // is asked for the image first.
        LogUtils.d(TAG, "=== 开始制作按钮被点击 ===")
        
        // 检查是否选择了图片
        if (selectedImageUri == null) {
            ToastUtil.show(this, "请先选择一张图片")
            return
        }
        
        // 检查是否选择了模板
        if (selectedModule == null) {
            ToastUtil.show(this, "请先选择一个模板")
            return
        }
        
        LogUtils.d(TAG, "开始制作，模板ID: ${selectedModule!!.id}, 模板名称: ${selectedModule!!.name}")
        
        // 检查模板是否有人脸
        val hasFaces = (selectedModule!!.faceNum ?: 0) > 0
        LogUtils.d(TAG, "是否有人脸: $hasFaces")
        
        // A null faceNum counts as 0. Such a template takes the no-face branch and skips every
        // membership and points check.
        if (hasFaces) {
            // 有人脸的模板，检查会员权限
            LogUtils.d(TAG, "有人脸，检查会员权限")
            checkMembershipPermission(selectedModule!!)
        } else {
            // 无人脸的模板，直接进入图片验证流程
            LogUtils.d(TAG, "没有人脸，直接进入图片验证流程")
            proceedWithImageValidation(selectedModule!!)
        }
    }
    
    /**
     * 检查会员权限（有人脸模板）
     */
    private fun checkMembershipPermission(module: SzkjModuleRespAPPVO) {
        // The decision order is the free flag, then membership, then the template's points. A free
        // template or an active member proceeds at once, and a non-member also proceeds when
        // points is null or 0. Only a positive points value leads to checkUserPointsAndProceed;
        // for example, a non-free template with points 50 and a non-member goes to the points
        // check, while the same template with null points proceeds.
        LogUtils.d(TAG, "=== 检查会员权限 ===")
        
        // 检查模板是否免费，如果免费则直接进入制作流程
        val isFree = module.isFree
        if (isFree) {
            LogUtils.d(TAG, "免费模板，跳过所有会员和激励视频流程，直接进入制作流程")
            proceedWithImageValidation(module)
            return
        }
        
        // 检查是否是会员
        val isMember = UserInfoManager.getInstance().isActiveMember()
        if (isMember) {
            LogUtils.d(TAG, "用户已经是会员，直接开始制作")
            proceedWithImageValidation(module)
        } else {
            LogUtils.d(TAG, "用户不是会员，检查模板积分要求")
            
            // 检查模板积分要求
            val requiredPoints = module.points ?: 0L
            if (requiredPoints > 0) {
                LogUtils.d(TAG, "模板需要积分: $requiredPoints，检查用户积分")
                checkUserPointsAndProceed(module, requiredPoints)
            } else {
                LogUtils.d(TAG, "模板积分为0，直接进入制作流程（审核页简化流程）")
                proceedWithImageValidation(module)
            }
        }
        
        // This log runs after every branch except the free one, including the branch that starts
        // an asynchronous user-info request, so it does not mean the flow has finished.
        LogUtils.d(TAG, "=== 检查会员权限结束 ===")
    }
    
    /**
     * 检查用户积分并继续制作流程
     */
    private fun checkUserPointsAndProceed(module: SzkjModuleRespAPPVO, requiredPoints: Long) {
        // Uses cached user info when present and otherwise fetches it over the network behind a
        // loading dialog; both paths apply the same rule. With 50 required points and 30
        // available, the user is sent to PointsBuyActivity with 30 in the "points" extra. When
        // Const.isFree is true, only a toast is shown and nothing proceeds.
        LogUtils.d(TAG, "=== 开始检查用户积分 ===")
        LogUtils.d(TAG, "模板需要积分: $requiredPoints")
        
        // 获取用户积分信息
        val userInfoManager = UserInfoManager.getInstance()
        
        // 检查是否有缓存的用户信息
        if (userInfoManager.hasCachedUserInfo()) {
            val userPoints = userInfoManager.getPoints()
            LogUtils.d(TAG, "从缓存获取用户积分: $userPoints")
            
            if (userPoints >= requiredPoints.toInt()) {
                // 积分充足，继续下一步操作
                LogUtils.d(TAG, "积分充足，继续下一步操作")
                proceedWithImageValidation(module)
            } else {
                // 积分不足，检查是否免费版
                LogUtils.d(TAG, "积分不足")
                if (!Const.isFree) {
                    // 跳转到积分购买界面
                    val intent = Intent(this, PointsBuyActivity::class.java)
                    intent.putExtra("points", userPoints)
                    startActivity(intent)
                    LogUtils.d(TAG, "跳转到积分购买界面")
                } else {
                    ToastUtil.show(this, "免费版本暂不支持积分功能")
                    LogUtils.d(TAG, "免费版本，积分购买功能已禁用")
                }
            }
        } else {
            // 没有缓存的用户信息，从网络获取
            LogUtils.d(TAG, "没有缓存的用户信息，开始获取")
            LoadingDialogUtils.show(this, "正在获取用户信息...")
            
            userInfoManager.getUserInfo(object : UserInfoManager.UserInfoCallback {
                override fun onSuccess(userInfo: com.norrarix.hyshow.model.SzkjUserRespAPPVO?) {
                    // Both callbacks dismiss the loading dialog before doing anything else, so the
                    // navigation or toast that follows is not shown under it.
                    LoadingDialogUtils.dismiss()
                    if (userInfo != null) {
                        LogUtils.d(TAG, "获取用户信息成功")
                        
                        // 检查用户积分
                        val userPoints = userInfo.points ?: 0
                        // A null points value was turned into 0 just above, so a user without that
                        // field counts as short of points for any positive requirement.
                        LogUtils.d(TAG, "用户积分: $userPoints")
                        
                        if (userPoints >= requiredPoints) {
                            // 积分充足，继续下一步操作
                            LogUtils.d(TAG, "积分充足，继续下一步操作")
                            proceedWithImageValidation(module)
                        } else {
                            // 积分不足，检查是否免费版
                            LogUtils.d(TAG, "积分不足")
                            if (!Const.isFree) {
                                // 跳转到积分购买界面
                                val intent = Intent(this@VestEightActivity, PointsBuyActivity::class.java)
                                intent.putExtra("points", userPoints)
                                startActivity(intent)
                                LogUtils.d(TAG, "跳转到积分购买界面")
                            } else {
                                ToastUtil.show(this@VestEightActivity, "免费版本暂不支持积分功能")
                                LogUtils.d(TAG, "免费版本，积分购买功能已禁用")
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "获取用户信息失败，用户信息为空")
                        ToastUtil.show(this@VestEightActivity, "获取用户信息失败，请重试")
                    }
                }
                
                override fun onError(code: Int, msg: String) {
                    LoadingDialogUtils.dismiss()
                    LogUtils.d(TAG, "获取用户信息失败: $msg")
                    ToastUtil.show(this@VestEightActivity, "获取用户信息失败: $msg")
                }
            })
        }
    }
    
    /**
     * 图片验证流程：解析本地路径后按模板是否有人脸进入对应的制作模式
     */
    fun proceedWithImageValidation(module: SzkjModuleRespAPPVO) {
        // Requires selectedImageUri to be non-null, which the path through handleStartCreate
        // ensures; otherwise the !! calls throw. The local path is re-resolved from the URI on
        // every call: first getImagePath, then the URI's own path for file URIs, and for content
        // URIs the unified helper or a copy into cacheDir.
        LogUtils.d(TAG, "=== 开始图片验证流程 ===")
        
        var imagePath: String? = permissionManager.getImagePath(this, selectedImageUri!!)
        LogUtils.d(TAG, "获取到的图片路径: $imagePath")
        
        if (imagePath.isNullOrEmpty()) {
            LogUtils.w(TAG, "getImagePath返回空，尝试从URI获取路径")
            if (selectedImageUri!!.scheme == "file") {
                imagePath = selectedImageUri!!.path
                LogUtils.d(TAG, "从file scheme获取路径: $imagePath")
            } else if (selectedImageUri!!.scheme == "content") {
                try {
                    imagePath = ImagePathAdapter.getUnifiedImagePath(this, selectedImageUri!!)
                    if (imagePath.isNullOrEmpty()) {
                        contentResolver.openInputStream(selectedImageUri!!)?.use { input ->
                            val tempFile = File.createTempFile("temp_image_", ".jpg", cacheDir)
                            FileOutputStream(tempFile).use { output ->
                                input.copyTo(output)
                            }
                            imagePath = tempFile.absolutePath
                            LogUtils.d(TAG, "创建临时文件: $imagePath")
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.w(TAG, "创建临时文件失败: ${e.message}")
                }
            }
        }
        
        // selectedImagePath is replaced with whatever was found here, null included, so a path
        // stored when the image was picked does not survive this step.
        selectedImagePath = imagePath
        var path = imagePath ?: ""
        
        if (path.isEmpty() && !selectedImagePath.isNullOrEmpty()) {
            path = selectedImagePath!!
            LogUtils.d(TAG, "使用selectedImagePath: $path")
        }
        
        // 仍然没有路径时，从URI创建临时文件
        if (path.isEmpty()) {
            // As a last fallback, the URI's bytes are copied into a validation_image_ temp file in
            // cacheDir, and that path is also stored in selectedImagePath.
            LogUtils.w(TAG, "无法直接获取图片路径，尝试从URI创建临时文件")
            try {
                contentResolver.openInputStream(selectedImageUri!!)?.use { input ->
                    val tempFile = File.createTempFile("validation_image_", ".jpg", cacheDir)
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                    path = tempFile.absolutePath
                    selectedImagePath = path
                    LogUtils.d(TAG, "创建临时文件用于验证: $path")
                }
            } catch (e: Exception) {
                LogUtils.w(TAG, "创建临时文件失败: ${e.message}")
            }
        }
        
        if (path.isEmpty()) {
            LogUtils.e(TAG, "无法获取图片路径，无法继续")
            ToastUtil.show(this, "无法获取图片路径，请重新选择图片")
            return
        }
        
        LogUtils.d(TAG, "开始制作，模板ID: ${module.id}, 图片路径: $path")
        
        // Face templates go to the face-library flow with the resolved path. All other templates
        // go through validateAndProceedWithCreation with both the path and the URI.
        if ((module.faceNum ?: 0L) > 0L) {
            LogUtils.d(TAG, "模板有人脸，使用人脸库制作模式")
            detectFaceAndStartCreationWithFaceLibrary(module, path)
        } else {
            LogUtils.d(TAG, "模板无人脸，使用本地文件制作模式")
            validateAndProceedWithCreation(module, path, selectedImageUri!!)
        }
    }
    
    /**
     * 验证图片并在预检测通过后开始本地文件制作
     */
    private fun validateAndProceedWithCreation(module: SzkjModuleRespAPPVO, imagePath: String, imageUri: Uri) {
        // Validates and processes the image again from its URI, settles on one local path, runs
        // the precheck on it, and submits the job only when the precheck succeeds. A non-empty
        // imagePath argument is kept even when processing produced a compressedPath.
        // compressedPath and a final_image_ temp copy are used only when no path exists yet.
        LogUtils.d(TAG, "=== 开始图片验证和制作流程 ===")
        
        val validationResult = OPPOXFindImageValidator.validateImage(this, imageUri)
        if (!validationResult.isValid) {
            LogUtils.e(TAG, "图片验证失败: ${validationResult.message}")
            showImageValidationErrorDialog(validationResult.message)
            return
        }
        
        val processingResult = HarmonyOSImageProcessor.processHarmonyOSImage(this, imageUri)
        if (!processingResult.success) {
            LogUtils.e(TAG, "图片处理失败: ${processingResult.message}")
            showImageValidationErrorDialog(processingResult.message)
            return
        }
        
        val finalUri = processingResult.finalUri ?: imageUri
        
        var finalPath: String? = imagePath
        if (imagePath.isEmpty()) {
            finalPath = permissionManager.getImagePath(this, finalUri)
        }
        if (finalPath.isNullOrEmpty()) {
            finalPath = processingResult.compressedPath
            LogUtils.d(TAG, "使用压缩后的图片路径: $finalPath")
        }
        
        // 仍然没有路径时，复制到缓存目录的临时文件
        if (finalPath.isNullOrEmpty()) {
            try {
                contentResolver.openInputStream(finalUri)?.use { input ->
                    val tempFile = File.createTempFile("final_image_", ".jpg", cacheDir)
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                    finalPath = tempFile.absolutePath
                    LogUtils.d(TAG, "创建最终临时文件: $finalPath")
                }
            } catch (e: Exception) {
                LogUtils.w(TAG, "创建最终临时文件失败: ${e.message}")
            }
        }
        
        val pathForCreation = finalPath ?: ""
        if (pathForCreation.isEmpty()) {
            // When every source yields an empty path, the flow ends with a toast before any
            // precheck runs.
            LogUtils.e(TAG, "无法获取最终图片路径")
            ToastUtil.show(this, "无法获取图片路径，请重试")
            return
        }
        
        LogUtils.d(TAG, "图片验证通过，最终图片路径: $pathForCreation，开始预检测")
        
        // 确定模板类型
        val templateType = when {
            // For example, type 1 with moduleType 2 gives TYPE_MULTI_IMAGE, type 1 with moduleType
            // 1 gives TYPE_SINGLE_IMAGE, and type 2 gives TYPE_VIDEO whatever moduleType is. The
            // precheck receives this value together with the chosen path.
            module.type == 2L -> TYPE_VIDEO  // 视频
            module.type == 1L && module.moduleType == 2L -> TYPE_MULTI_IMAGE  // 多张图片
            else -> TYPE_SINGLE_IMAGE  // 单张图片
        }
        
        preCheckManager.startPreCheck(pathForCreation, templateType, object : CreationPreCheckManager.PreCheckCallback {
            override fun onPreCheckFailed(errorType: CreationPreCheckManager.ErrorType, message: String) {
                // Storage and network failures show plain ErrorDialogs. Image-too-small and
                // no-face failures offer the gallery as the main action and the camera as the
                // secondary one, so the user can replace the photo directly. Error types not
                // listed here produce no dialog at all.
                LogUtils.e(TAG, "预检测失败: $errorType, $message")
                
                when (errorType) {
                    CreationPreCheckManager.ErrorType.STORAGE_FULL -> {
                        ErrorDialog.show(this@VestEightActivity, ErrorDialog.ErrorType.STORAGE_FULL)
                    }
                    CreationPreCheckManager.ErrorType.NETWORK_ERROR -> {
                        ErrorDialog.show(this@VestEightActivity, ErrorDialog.ErrorType.NETWORK_ERROR)
                    }
                    CreationPreCheckManager.ErrorType.IMAGE_TOO_SMALL -> {
                        ErrorDialog.show(this@VestEightActivity, ErrorDialog.ErrorType.IMAGE_TOO_SMALL, "请选择一张清晰的照片后重试。图片最小边长需要超过300像素", object : ErrorDialog.OnErrorDialogClickListener {
                            override fun onCloseClick() {
                                LogUtils.d(TAG, "用户点击关闭按钮")
                            }
                            
                            override fun onMainActionClick() {
                                LogUtils.d(TAG, "用户选择相册选择")
                                handleAddImage()
                            }
                            
                            override fun onSecondaryActionClick() {
                                LogUtils.d(TAG, "用户选择去拍照")
                                handleTakePhoto()
                            }
                        })
                    }
                    CreationPreCheckManager.ErrorType.NO_FACE_DETECTED -> {
                        ErrorDialog.show(this@VestEightActivity, ErrorDialog.ErrorType.NO_FACE_DETECTED, object : ErrorDialog.OnErrorDialogClickListener {
                            override fun onCloseClick() {
                                LogUtils.d(TAG, "用户点击了关闭按钮")
                            }
                            
                            override fun onMainActionClick() {
                                LogUtils.d(TAG, "用户点击了'相册选择'按钮")
                                handleAddImage()
                            }
                            
                            override fun onSecondaryActionClick() {
                                LogUtils.d(TAG, "用户点击了'去拍照'按钮")
                                handleTakePhoto()
                            }
                        })
                    }
                    else -> {
                        // 其他错误类型
                    }
                }
            }
            
            override fun onPreCheckSuccess() {
                // On success, the processed URI and the checked path go to
                // navigateToCreationProgress, which resolves the path once more before submitting.
                LogUtils.d(TAG, "预检测通过，跳转到制作界面")
                navigateToCreationProgress(module, finalUri, pathForCreation)
            }
        })
    }
    
    /**
     * 获取人脸ID并开始制作
     */
    private fun getFaceIdAndStartCreation(module: SzkjModuleRespAPPVO, imageUrl: String, imagePath: String) {
        // Called after addUserImg succeeds, while the loading dialog opened by
        // uploadImageToFaceLibrary is still showing. addUserImg only reports a Boolean, so the
        // whole face library is listed to find the new entry's id. Every branch dismisses the
        // dialog.
        LogUtils.d(TAG, "=== 开始获取人脸ID ===")
        LogUtils.d(TAG, "图片URL: $imageUrl")
        
        // 显示loading弹窗
        LoadingDialogUtils.updateMessage("正在获取人脸信息...")
        
        // 获取人脸库列表，找到刚添加的人脸ID
        publicRepository.getUserImgList(object : BaseRepository.OnResponseListener<List<SzkjUserImgRespAPPVO>> {
            override fun onSuccess(data: List<SzkjUserImgRespAPPVO>?) {
                // An entry matches only if its url is exactly equal to the uploaded imageUrl. If
                // no entry matches in every character, creation stops with a toast.
                LogUtils.d(TAG, "获取人脸库列表成功，共${data?.size ?: 0}张人脸")
                
                if (data != null && data.isNotEmpty()) {
                    // 找到匹配的人脸ID
                    val matchedFace = data.find { it.url == imageUrl }
                    if (matchedFace != null && matchedFace.id != null) {
                        // The MD5 of the local file is stored against the face id in
                        // FaceIdCacheManager, the cache that
                        // detectFaceAndStartCreationWithFaceLibrary consults first to skip the
                        // precheck and the upload. A null MD5 only skips this caching; creation
                        // continues.
                        LogUtils.d(TAG, "找到匹配的人脸，ID: ${matchedFace.id}, URL: ${matchedFace.url}")
                        
                        // 保存MD5和人脸ID映射
                        if (imagePath.isNotEmpty()) {
                            val md5 = FaceIdCacheManager.calculateMD5(imagePath)
                            if (md5 != null && matchedFace.id != null) {
                                FaceIdCacheManager.saveFaceIdMapping(this@VestEightActivity, md5, matchedFace.id!!)
                                LogUtils.d(TAG, "已保存MD5和人脸ID映射: MD5=$md5, FaceID=${matchedFace.id}")
                            }
                        }
                        
                        // 隐藏loading弹窗，开始制作，传递人脸ID
                        LoadingDialogUtils.dismiss()
                        navigateToCreationProgressWithFace(module, matchedFace.id!!, imageUrl)
                    } else {
                        LogUtils.w(TAG, "未找到匹配的人脸，使用URL开始制作")
                        // 没找到人脸ID，隐藏loading弹窗
                        LoadingDialogUtils.dismiss()
                        ToastUtil.show(this@VestEightActivity, "未找到人脸信息，请重试")
                    }
                } else {
                    LogUtils.w(TAG, "人脸库列表为空")
                    LoadingDialogUtils.dismiss()
                    ToastUtil.show(this@VestEightActivity, "人脸库列表为空，请重试")
                }
            }
            
            override fun onError(code: Int, msg: String) {
                LogUtils.e(TAG, "获取人脸库列表失败: $msg")
                // 获取人脸库失败，隐藏loading弹窗
                LoadingDialogUtils.dismiss()
                ToastUtil.show(this@VestEightActivity, "获取人脸信息失败: $msg")
            }
        })
    }
    
    /**
     * 拍照按钮点击事件
     */
    fun handleTakePhoto() {
        // With permission already held, this goes straight to handleTakePhotoWithPermission.
        // Otherwise the capture starts from the grant callback, and only when all requested
        // permissions are granted. The closing log runs before that callback, so it marks the end
        // of this method, not of the photo flow.
        LogUtils.d(TAG, "=== 开始处理拍照 ===")

        // 检查相机权限
        if (!permissionManager.hasCameraPermission(this)) {
            LogUtils.w(TAG, "没有相机权限，请求权限")
            permissionManager.requestCameraPermission(this, object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        ToastUtil.show(this@VestEightActivity, "相机权限被拒绝，请在设置中手动开启")
                    } else {
                        ToastUtil.show(this@VestEightActivity, "需要相机权限才能拍照")
                    }
                }
                
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        handleTakePhotoWithPermission()
                    } else {
                        ToastUtil.show(this@VestEightActivity, "需要相机权限才能拍照")
                    }
                }
            })
        } else {
            LogUtils.d(TAG, "已有相机权限，直接拍照")
            handleTakePhotoWithPermission()
        }

        LogUtils.d(TAG, "=== 处理拍照流程结束 ===")
    }
    
    /**
     * 在有相机权限的情况下执行拍照
     */
    private fun handleTakePhotoWithPermission() {
        // The output file is created and stored in currentPhotoFile before any camera intent
        // exists, so onActivityResult can find the photo later. If createImageFile returns null,
        // currentPhotoFile!! throws inside the chosen launcher's own try block, and the failure
        // ends as a toast.
        try {
            LogUtils.d(TAG, "开始执行拍照")
            
            // 添加设备信息日志（方便调试鸿蒙系统）
            LogUtils.d(TAG, "系统信息: ${Build.BRAND} ${Build.MODEL}")
            val isHarmonyOS2 = XPermissionManager.isHarmonyOS2()
            val isHarmonyOS = XPermissionManager.isHarmonyOS()
            LogUtils.d(TAG, "鸿蒙系统: $isHarmonyOS, 鸿蒙2.0: $isHarmonyOS2")
            
            // 使用 permissionManager 创建照片文件
            val photoFile = permissionManager.createImageFile(this)
            currentPhotoFile = photoFile
            LogUtils.d(TAG, "照片文件: ${photoFile?.absolutePath}")
            
            // 鸿蒙2.0使用专用方法，其他系统使用标准方法
            if (isHarmonyOS2) {
                handleHarmony2TakePhoto()
            } else {
                handleStandardTakePhoto()
            }
            
        } catch (e: Exception) {
            LogUtils.w(TAG, "拍照失败: ${e.message}")
            LogUtils.e(TAG, "异常堆栈: ", e)
            ToastUtil.show(this, "拍照失败: ${e.message}")
        }
    }
    
    /**
     * 标准拍照方法
     */
    private fun handleStandardTakePhoto() {
        try {
            LogUtils.d(TAG, "使用标准拍照方法")
            
            // 使用 permissionManager.openCamera 方法，它会正确处理文件URI
            val intent = permissionManager.openCamera(this, currentPhotoFile!!)
            // openCamera returns null when it cannot supply an intent. In this launcher that ends
            // with a toast and no fallback.
            if (intent != null) {
                startActivityForResult(intent, 2001)
                LogUtils.d(TAG, "标准相机启动成功")
            } else {
                LogUtils.e(TAG, "标准相机启动失败")
                ToastUtil.show(this, "打开相机失败，请检查相机应用")
            }
            
        } catch (e: Exception) {
            LogUtils.e(TAG, "标准拍照失败: ${e.message}")
            ToastUtil.show(this, "拍照失败: ${e.message}")
        }
    }
    
    /**
     * 鸿蒙2.0专用拍照方法
     */
    private fun handleHarmony2TakePhoto() {
        try {
            LogUtils.d(TAG, "使用鸿蒙2.0专用拍照方法")
            
            // 优先使用系统相机
            val intent = permissionManager.openCamera(this, currentPhotoFile!!)
            if (intent != null) {
                startActivityForResult(intent, 2001)
                LogUtils.d(TAG, "鸿蒙2.0系统相机启动成功")
            } else {
                // 备用方案：使用第三方相机
                LogUtils.w(TAG, "鸿蒙2.0系统相机启动失败，尝试第三方相机")
                val thirdPartyIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                thirdPartyIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    "${packageName}.fileprovider",
                    currentPhotoFile!!
                ))
                thirdPartyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                thirdPartyIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                startActivityForResult(thirdPartyIntent, 2001)
                LogUtils.d(TAG, "鸿蒙2.0第三方相机启动成功")
            }
            
        } catch (e: Exception) {
            LogUtils.e(TAG, "鸿蒙2.0拍照失败: ${e.message}")
            ToastUtil.show(this, "鸿蒙2.0系统拍照失败: ${e.message}")
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, so a cancelled camera or picker leaves the previous selection
        // untouched and shows no message. Code 2001 reads the photo from currentPhotoFile, and
        // code 2002 takes the URI from the returned intent.
        super.onActivityResult(requestCode, resultCode, data)
        
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                2001 -> {
                    // 拍照完成
                    LogUtils.d(TAG, "=== 拍照完成 ===")
                    LogUtils.d(TAG, "系统类型: 鸿蒙=${XPermissionManager.isHarmonyOS()}, 鸿蒙2.0=${XPermissionManager.isHarmonyOS2()}")
                    
                    // 检查照片文件是否存在
                    if (currentPhotoFile != null && currentPhotoFile!!.exists()) {
                        val photoPath = currentPhotoFile!!.absolutePath
                        LogUtils.d(TAG, "照片路径: $photoPath")
                        LogUtils.d(TAG, "照片大小: ${currentPhotoFile!!.length()} bytes")
                        LogUtils.d(TAG, "照片权限: ${currentPhotoFile!!.canRead()}")
                        LogUtils.d(TAG, "=== 拍照完成结束 ===")
                        
                        // OPPO X Find设备图片验证处理
                        LogUtils.d(TAG, "=== 开始OPPO X Find图片验证 ===")
                        
                        // 1. 基础图片验证
                        val validationResult = OPPOXFindImageValidator.validateImageFile(this@VestEightActivity, photoPath)
                        if (!validationResult.isValid) {
                            LogUtils.e(TAG, "图片验证失败: ${validationResult.message}")
                            showImageValidationErrorDialog(validationResult.message)
                            return
                        }
                        
                        // 2. 使用HarmonyOSImageProcessor处理图片
                        val photoUri = Uri.fromFile(File(photoPath))
                        val harmonyOSResult = HarmonyOSImageProcessor.processHarmonyOSImage(this@VestEightActivity, photoUri)
                        if (!harmonyOSResult.success) {
                            LogUtils.e(TAG, "鸿蒙系统图片处理失败: ${harmonyOSResult.message}")
                            showImageValidationErrorDialog(harmonyOSResult.message)
                            return
                        }
                        
                        // 使用处理后的图片路径，没有则使用原图
                        val finalImagePath: String = harmonyOSResult.compressedPath ?: photoPath
                        val finalImageUri: Uri = harmonyOSResult.finalUri ?: Uri.fromFile(File(photoPath))
                        
                        LogUtils.d(TAG, "鸿蒙系统图片处理成功: ${harmonyOSResult.message}")
                        LogUtils.d(TAG, "最终图片路径: $finalImagePath")
                        LogUtils.d(TAG, "最终图片URI: $finalImageUri")
                        
                        // 更新图片信息
                        selectedImagePath = finalImagePath
                        selectedImageUri = finalImageUri
                        selectedModule = null
                        
                        // 更新开始制作按钮状态
                        updateStartCreateButtonBackground()
                        
                        // 加载图片到显示区域
                        try {
                            // 直接使用文件路径加载图片
                            val imageFile = File(finalImagePath)
                            // The preview prefers the file and uses the URI string only when the
                            // file no longer exists.
                            if (imageFile.exists()) {
                                GlideUtil.load(this@VestEightActivity, imageFile, binding.imgAdd)
                            } else {
                                // 如果文件不存在，尝试使用URI
                                GlideUtil.load(this@VestEightActivity, finalImageUri.toString(), binding.imgAdd)
                            }
                            LogUtils.d(TAG, "图片已加载到imgAdd")
                        } catch (e: Exception) {
                            LogUtils.w(TAG, "加载图片到imgAdd失败: ${e.message}")
                        }
                        
                        // 显示成功提示
                        ToastUtil.show(this@VestEightActivity, "拍照成功，可以点击模板进行制作")
                    } else {
                        LogUtils.w(TAG, "拍照失败，文件不存在")
                        LogUtils.w(TAG, "currentPhotoFile: $currentPhotoFile")
                        if (currentPhotoFile != null) {
                            LogUtils.w(TAG, "文件路径: ${currentPhotoFile!!.absolutePath}")
                            LogUtils.w(TAG, "文件存在: ${currentPhotoFile!!.exists()}")
                            LogUtils.w(TAG, "文件可读: ${currentPhotoFile!!.canRead()}")
                        }
                        ToastUtil.show(this@VestEightActivity, "拍照失败，照片文件不存在")
                    }
                }
                2002 -> {
                    // 相册选择完成
                    LogUtils.d(TAG, "相册选择完成")
                    // This local val shadows the field of the same name, which is why the
                    // assignment below needs this@VestEightActivity. Only the URI is stored; the
                    // local path is resolved later by proceedWithImageValidation.
                    val selectedImageUri = data?.data
                    if (selectedImageUri != null) {
                        LogUtils.d(TAG, "选择的图片URI: $selectedImageUri")
                        
                        // 保存选中的图片信息
                        this@VestEightActivity.selectedImageUri = selectedImageUri
                        selectedModule = null
                        
                        // 更新开始制作按钮状态
                        updateStartCreateButtonBackground()
                        
                        // 更新所有fragment中的模板选择状态（取消之前的选择）
                        updateTemplateSelectionInAllFragments(null)
                        
                        // 加载图片到显示区域
                        try {
                            GlideUtil.load(this@VestEightActivity, selectedImageUri.toString(), binding.imgAdd)
                            LogUtils.d(TAG, "图片已加载到imgAdd")
                        } catch (e: Exception) {
                            LogUtils.w(TAG, "加载图片到imgAdd失败: ${e.message}")
                        }
                        
                        // 显示成功提示
                        ToastUtil.show(this@VestEightActivity, "图片已选择，可以点击模板进行制作")
                    } else {
                        LogUtils.e(TAG, "未获取到图片URI")
                        ToastUtil.show(this@VestEightActivity, "未获取到图片，请重试")
                    }
                }
            }
        }
    }
    
    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // handleAddImage is retried only when every requested permission is granted. A partial
        // grant does nothing, and a denial shows the same toast whether or not it is permanent.
        permissionManager.requestStoragePermission(this, object : OnPermissionCallback {
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                LogUtils.d(TAG, "存储权限被拒绝")
                ToastUtil.show(this@VestEightActivity, "需要存储权限才能选择图片")
            }
            
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    LogUtils.d(TAG, "存储权限获取成功")
                    handleAddImage()
                }
            }
        })
    }
    
    /**
     * 设置ViewPager2
     */
    private fun setupViewPager() {
        // The adapter starts with 0L and an empty list and is assigned before any data arrives.
        // Template clicks from its pages come back through handleTemplateItemClick, and page
        // changes go to a VestEightPageChangeCallback holding this activity.
        LogUtils.d(TAG, "设置ViewPager2和TabLayout")
        
        // 初始化ViewPager2适配器
        categoryPagerAdapter = VestEightCategoryPagerAdapter(this@VestEightActivity, 0L, emptyList()) { item, position ->
            handleTemplateItemClick(item, position)
        }
        
        // 设置适配器
        binding.viewPager.adapter = categoryPagerAdapter
        
        // 添加页面切换监听
        binding.viewPager.registerOnPageChangeCallback(VestEightPageChangeCallback(this))
    }
    
    /**
     * 加载分类数据
     */
    private fun loadTemplateData() {
        // Requests category data with 0 as the first argument. The result goes to a
        // CategoryDataLoadCallback that receives this activity.
        LogUtils.d(TAG, "开始加载分类数据")
        categoryDataManager.getCategoryData(0, CategoryDataLoadCallback(this))
    }
    
    /**
     * 设置TabLayout
     */
    fun setupTabLayout() {
        // Removes the indicator and ripple, sets grey and white tab text, adds one tab per
        // category, then attaches a TabLayoutMediator. attach rebuilds the tabs from the
        // ViewPager2 adapter's item count, so the final tab count follows the adapter, while names
        // come from categoryList. attach also needs the adapter that setupViewPager assigns.
        LogUtils.d(TAG, "设置TabLayout，分类数量: ${categoryList.size}")
        
        // 完全清除所有默认的指示器和背景
        binding.tabLayout.setSelectedTabIndicator(null)
        binding.tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT)
        binding.tabLayout.setSelectedTabIndicatorHeight(0)
        
        // 清除默认的tab背景和选择效果
        try {
            // If this call fails, the failure is only logged, so the remaining styling still runs.
            binding.tabLayout.setTabRippleColorResource(android.R.color.transparent)
        } catch (e: Exception) {
            LogUtils.d(TAG, "setTabRippleColorResource方法不可用，使用其他方法")
        }
        
        // 设置自定义的文字颜色
        binding.tabLayout.setTabTextColors(Color.parseColor("#AEAEAE"), Color.WHITE)
        
        // 清除所有现有的tab
        binding.tabLayout.removeAllTabs()
        
        // 添加分类标签
        for (category in categoryList) {
            val tab = binding.tabLayout.newTab().setText(category.name)
            binding.tabLayout.addTab(tab)
        }
        
        // 连接TabLayout和ViewPager2
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            if (position < categoryList.size) {
                // Positions beyond the end of categoryList keep an unnamed tab instead of throwing
                // an index exception.
                tab.text = categoryList[position].name
            }
        }.attach()
        
        // 清除所有tab的背景
        binding.tabLayout.post {
            // Posted so that it runs after the tabs have their views. Each tab view's background
            // is then cleared and set to transparent.
            val tabCount = binding.tabLayout.tabCount
            for (i in 0 until tabCount) {
                val tab = binding.tabLayout.getTabAt(i)
                tab?.view?.background = null
                tab?.view?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        
        // 设置Tab选择监听器
        binding.tabLayout.addOnTabSelectedListener(VestEightTabSelectedListener(this))
        
        LogUtils.d(TAG, "TabLayout设置完成")
    }
    
    /**
     * 处理模板项点击
     */
    fun handleTemplateItemClick(item: SzkjModuleRespAPPVO, position: Int) {
        // Selecting a template does not require an image. The item is stored, the start button is
        // repainted, and the item's id is passed to every created fragment so they can mark the
        // selection. position is only logged.
        LogUtils.d(TAG, "=== 点击模板item开始 ===")
        LogUtils.d(TAG, "模板名称: ${item.name}, position: $position")
        LogUtils.d(TAG, "模板ID: ${item.id}")
        LogUtils.d(TAG, "模板类型: ${item.type}")
        LogUtils.d(TAG, "模板积分: ${item.points}")
        LogUtils.d(TAG, "人脸数量: ${item.faceNum}")
        LogUtils.d(TAG, "是否免费: ${item.isFree}")
        
        // 保存选中的模板
        selectedModule = item
        
        // 更新开始制作按钮背景色
        updateStartCreateButtonBackground()
        
        // 更新所有fragment中的模板选择状态
        updateTemplateSelectionInAllFragments(item.id)
        
        LogUtils.d(TAG, "模板已选中，模板ID: ${item.id}, 模板名称: ${item.name}")
        LogUtils.d(TAG, "=== 点击模板item结束 ===")
    }
    
    /**
     * 更新开始制作按钮背景色
     */
    private fun updateStartCreateButtonBackground() {
        // The colour depends only on selectedModule, not on whether an image exists. The corner
        // radius is 24 scaled by the display density, for example 72 pixels at density 3.0.
        val isTemplateSelected = selectedModule != null
        
        // 使用代码设置背景色
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = 24 * resources.displayMetrics.density // 转换为像素
        
        if (isTemplateSelected) {
            // 模板已选中，使用主题色背景
            drawable.setColor(Color.parseColor("#65EEC9"))
        } else {
            // 模板未选中，使用置灰背景
            drawable.setColor(Color.parseColor("#666666"))
        }
        
        // 设置背景
        binding.tvStartCreate.background = drawable
        LogUtils.d(TAG, "更新开始制作按钮背景色，模板已选中: $isTemplateSelected")
    }
    
    /**
     * 更新所有fragment中的模板选择状态
     */
    private fun updateTemplateSelectionInAllFragments(selectedItemId: Long?) {
        // Walks positions 0 until categoryList.size. Fragments the adapter has not created yet
        // come back null from getFragmentAtPosition and are skipped, so they receive no update
        // here.
        val categoryCount = categoryList.size
        for (i in 0 until categoryCount) {
            val fragment = getFragmentAtPosition(i)
            fragment?.updateTemplateSelection(selectedItemId)
        }
    }
    
    /**
     * 加载分类数据
     */
    fun loadCategoryData(categoryId: Long, tabId: Long, page: Int, position: Int) {
        // Requests a page of 20 modules for the given tab and category. The callback holds this
        // activity, the category id, the tab position and the page. Because of the in-flight
        // guard, a second call for the same category is dropped, not queued.
        LogUtils.d(TAG, "开始加载分类数据，categoryId: $categoryId, tabId: $tabId, page: $page")
        
        // 检查是否正在加载
        if (categoryLoadingMap.getOrDefault(categoryId, false)) {
            LogUtils.d(TAG, "分类 $categoryId 正在加载中，跳过")
            return
        }
        
        categoryLoadingMap[categoryId] = true
        
        categoryDataManager.getModuleList(
            tabId,
            categoryId,
            page,
            20,
            CategoryModuleListCallback(this, categoryId, position, page)
        )
    }
    
    /**
     * 加载更多回调接口实现
     */
    override fun onLoadMore(categoryId: Long, tabId: Long, page: Int) {
        // The page is written into categoryPageMap before loadCategoryData runs, so it is recorded
        // even when the in-flight guard then drops the request. An id that is not in categoryList
        // gives -1 from indexOfFirst and only logs an error.
        LogUtils.d(TAG, "onLoadMore被调用，categoryId: $categoryId, tabId: $tabId, page: $page")
        
        // 查找对应的分类位置
        val categoryPosition = categoryList.indexOfFirst { it.id == categoryId }
        if (categoryPosition >= 0) {
            categoryPageMap[categoryId] = page
            loadCategoryData(categoryId, tabId, page, categoryPosition)
        } else {
            LogUtils.e(TAG, "未找到对应的分类，categoryId: $categoryId")
        }
    }
    
    /**
     * 显示空状态
     */
    fun showEmptyState() {
        LogUtils.d(TAG, "显示空状态")
        // runOnUiThread lets callers on any thread use this method.
        runOnUiThread {
            ToastUtil.show(this@VestEightActivity, "暂无数据，请稍后重试")
        }
    }
    
    /**
     * 显示图片验证失败的错误对话框
     */
    private fun showImageValidationErrorDialog(message: String) {
        // Picks a dialog type by substring match on the message, checked in order, so a message
        // containing both a violation marker and "尺寸过小" becomes IMAGE_VIOLATION. Only the
        // violation and too-small types offer gallery and camera actions. Every other message,
        // including the size-too-large and file-size ones, is shown with its own text and a
        // confirm action that only logs.
        LogUtils.d(TAG, "显示图片验证失败的错误对话框")
        LogUtils.d(TAG, "错误消息: $message")
        
        // 根据错误信息确定错误类型
        val errorType = when {
            message.contains("违规") || message.contains("1008007004") || message.contains("涉嫌违规") -> {
                LogUtils.d(TAG, "检测到违规错误，使用IMAGE_VIOLATION类型")
                ErrorDialog.ErrorType.IMAGE_VIOLATION
            }
            message.contains("尺寸过小") -> ErrorDialog.ErrorType.IMAGE_TOO_SMALL
            message.contains("尺寸过大") -> ErrorDialog.ErrorType.IMAGE_VALIDATION_ERROR
            message.contains("文件大小过小") -> ErrorDialog.ErrorType.IMAGE_VALIDATION_ERROR
            message.contains("文件大小过大") -> ErrorDialog.ErrorType.IMAGE_VALIDATION_ERROR
            else -> ErrorDialog.ErrorType.IMAGE_VALIDATION_ERROR
        }
        
        // 根据错误类型显示相应的弹窗
        when (errorType) {
            ErrorDialog.ErrorType.IMAGE_VIOLATION -> {
                ErrorDialog.show(this, errorType, object : ErrorDialog.OnErrorDialogClickListener {
                    override fun onCloseClick() {
                        LogUtils.d(TAG, "用户点击关闭按钮")
                    }
                    
                    override fun onMainActionClick() {
                        LogUtils.d(TAG, "用户选择相册选择")
                        handleAddImage()
                    }
                    
                    override fun onSecondaryActionClick() {
                        LogUtils.d(TAG, "用户选择去拍照")
                        handleTakePhoto()
                    }
                })
            }
            ErrorDialog.ErrorType.IMAGE_TOO_SMALL -> {
                ErrorDialog.show(this, errorType, "请选择一张清晰的照片后重试。图片最小边长需要超过300像素", object : ErrorDialog.OnErrorDialogClickListener {
                    override fun onCloseClick() {
                        LogUtils.d(TAG, "用户点击关闭按钮")
                    }
                    
                    override fun onMainActionClick() {
                        LogUtils.d(TAG, "用户选择相册选择")
                        handleAddImage()
                    }
                    
                    override fun onSecondaryActionClick() {
                        LogUtils.d(TAG, "用户选择去拍照")
                        handleTakePhoto()
                    }
                })
            }
            else -> {
                ErrorDialog.show(this, errorType, message, object : ErrorDialog.OnErrorDialogClickListener {
                    override fun onCloseClick() {
                        LogUtils.d(TAG, "用户点击关闭按钮")
                    }
                    
                    override fun onMainActionClick() {
                        LogUtils.d(TAG, "用户点击确认按钮")
                    }
                    
                    override fun onSecondaryActionClick() {
                        LogUtils.d(TAG, "onSecondaryActionClick - 不应该被调用")
                    }
                })
            }
        }
    }
    
    /**
     * 显示无人脸检测的弹窗
     */
    private fun showNoFaceDetectedDialog() {
        // Delegates to ErrorDialogUtils with the same gallery and camera actions that the other
        // image error dialogs use.
        ErrorDialogUtils.showNoFaceDetectedError(this, object : ErrorDialog.OnErrorDialogClickListener {
            override fun onCloseClick() {
                LogUtils.d(TAG, "用户点击了关闭按钮")
            }
            
            override fun onMainActionClick() {
                LogUtils.d(TAG, "用户点击了'相册选择'按钮")
                handleAddImage()
            }
            
            override fun onSecondaryActionClick() {
                LogUtils.d(TAG, "用户点击了'去拍照'按钮")
                handleTakePhoto()
            }
        })
    }
    
    /**
     * 检测人脸并使用人脸库制作模式开始制作（有人脸模板）
     */
    fun detectFaceAndStartCreationWithFaceLibrary(module: SzkjModuleRespAPPVO, imagePath: String) {
        LogUtils.d(TAG, "=== 开始人脸检测（人脸库制作模式） ===")
        LogUtils.d(TAG, "图片路径: $imagePath")
        
        // 如果是content://URI，需要先转换为文件路径
        var actualImagePath = imagePath
        if (imagePath.startsWith("content://")) {
            LogUtils.d(TAG, "检测到content:// URI，需要先处理成文件路径")
            val uri = Uri.parse(imagePath)
            val unifiedPath = ImagePathAdapter.getUnifiedImagePath(this, uri)
            if (unifiedPath != null) {
                actualImagePath = unifiedPath
            }
        }
        
        LogUtils.d(TAG, "最终使用的图片路径: $actualImagePath")
        
        // 优化：先检查缓存的人脸ID
        val cachedFaceId = FaceIdCacheManager.getFaceIdByFilePath(this, actualImagePath)
        if (cachedFaceId != null) {
            LogUtils.d(TAG, "找到缓存的人脸ID: $cachedFaceId，跳过上传步骤")
            // 直接开始制作，使用缓存的人脸ID
            getFaceUrlAndNavigate(module, cachedFaceId)
            return
        }
        
        LogUtils.d(TAG, "未找到缓存的人脸ID，走正常上传流程")
        
        // 确定模板类型
        val templateType = when {
            // Same type mapping as in validateAndProceedWithCreation; here only the precheck uses
            // the value.
            module.type == 2L -> TYPE_VIDEO  // 视频
            module.type == 1L && module.moduleType == 2L -> TYPE_MULTI_IMAGE  // 多张图片
            else -> TYPE_SINGLE_IMAGE  // 单张图片
        }
        
        LogUtils.d(TAG, "模板类型: $templateType")
        
        // 启动预检测
        preCheckManager.startPreCheck(actualImagePath, templateType, object : CreationPreCheckManager.PreCheckCallback {
            override fun onPreCheckSuccess() {
                LogUtils.d(TAG, "人脸检测通过，开始上传图片到人脸库")
                // 检测成功，上传图片到人脸库
                uploadImageToFaceLibrary(module, actualImagePath)
            }

            override fun onPreCheckFailed(errorType: CreationPreCheckManager.ErrorType, message: String) {
                LogUtils.e(TAG, "检测失败: $errorType, $message")
                
                when (errorType) {
                    CreationPreCheckManager.ErrorType.NO_FACE_DETECTED -> {
                        // 未检测到人脸，使用专门的对话框
                        showNoFaceDetectedDialog()
                    }
                    CreationPreCheckManager.ErrorType.STORAGE_FULL -> {
                        // Storage and network failures go through preCheckManager.showErrorDialog
                        // with a settings action, a no-op and a retry. The retry actions receive
                        // the original imagePath argument, not the converted actualImagePath.
                        preCheckManager.showErrorDialog(
                            CreationPreCheckManager.ErrorType.STORAGE_FULL,
                            OpenStorageSettingsAction(this@VestEightActivity),
                            NoopPreCheckAction(),
                            RetryFaceDetectionAction(this@VestEightActivity, module, imagePath)
                        )
                    }
                    CreationPreCheckManager.ErrorType.NETWORK_ERROR -> {
                        preCheckManager.showErrorDialog(
                            CreationPreCheckManager.ErrorType.NETWORK_ERROR,
                            OpenNetworkSettingsAction(this@VestEightActivity),
                            NoopPreCheckSecondAction(),
                            RetryFaceDetectionSecondAction(this@VestEightActivity, module, imagePath)
                        )
                    }
                    CreationPreCheckManager.ErrorType.IMAGE_TOO_SMALL -> {
                        // Offers the gallery as the main action and the camera as the secondary
                        // one, the same as the too-small dialog in the local-file flow.
                        ErrorDialog.show(this@VestEightActivity, ErrorDialog.ErrorType.IMAGE_TOO_SMALL, "请选择一张清晰的照片后重试。图片最小边长需要超过300像素", object : ErrorDialog.OnErrorDialogClickListener {
                            override fun onCloseClick() {
                                LogUtils.d(TAG, "用户点击关闭按钮")
                            }
                            
                            override fun onMainActionClick() {
                                LogUtils.d(TAG, "用户选择相册选择")
                                handleAddImage()
                            }
                            
                            override fun onSecondaryActionClick() {
                                LogUtils.d(TAG, "用户选择去拍照")
                                handleTakePhoto()
                            }
                        })
                    }
                    else -> {
                        // 其他错误类型
                    }
                }
            }
        })
    }
    
    /**
     * 上传图片到人脸库
     */
    private fun uploadImageToFaceLibrary(module: SzkjModuleRespAPPVO, imagePath: String) {
        // The file must exist before the loading dialog opens. The upload uses the tag "face", and
        // its returned string goes through parseImageUrl. The loading dialog stays open across
        // addImageToFaceLibrary and getFaceIdAndStartCreation, and each terminal branch of that
        // chain dismisses it.
        LogUtils.d(TAG, "=== 开始上传图片到人脸库 ===")
        LogUtils.d(TAG, "图片路径: $imagePath")
        
        // 将本地路径转换为URI
        val imageFile = File(imagePath)
        if (!imageFile.exists()) {
            LogUtils.e(TAG, "图片文件不存在: $imagePath")
            ToastUtil.show(this, "图片文件不存在，请重新选择")
            return
        }
        
        val imageUri = Uri.fromFile(imageFile)
        
        // 显示loading弹窗
        LoadingDialogUtils.show(this, "正在上传图片...")
        
        // 使用ImageUploadManager上传
        ImageUploadManager.uploadImage(
            this,
            imageUri,
            "face",
            object : ImageUploadManager.UploadCallback {
                override fun onSuccess(imageUrl: String) {
                    LogUtils.d(TAG, "图片上传成功: $imageUrl")
                    
                    // 解析返回的图片URL
                    val (success, parsedUrl) = parseImageUrl(imageUrl)
                    // On failure, parsedUrl carries an error message rather than a URL, which is
                    // why it is searched for violation markers below.
                    if (success) {
                        LogUtils.d(TAG, "解析到的图片URL: $parsedUrl")
                        
                        // 添加图片到人脸库
                        addImageToFaceLibrary(module, parsedUrl, imagePath)
                    } else {
                        LogUtils.e(TAG, "解析图片URL失败: $parsedUrl")
                        LoadingDialogUtils.dismiss()
                        
                        // 检查是否是照片违规错误
                        if (parsedUrl.contains("1008007004") || parsedUrl.contains("违规")) {
                            // The code passed here satisfies the first condition inside
                            // checkAndHandlePhotoViolationError, so on this branch the violation
                            // dialog is always shown.
                            checkAndHandlePhotoViolationError(FaceErrorHandler.ErrorCode.IMAGE_VIOLATION, parsedUrl)
                        } else {
                            ToastUtil.show(this@VestEightActivity, "图片上传失败: $parsedUrl")
                        }
                    }
                }
                
                override fun onProgress(progress: Int) {
                    LogUtils.d(TAG, "上传进度: $progress%")
                    // Each progress value replaces the dialog text; for example, 40 shows
                    // "正在上传图片... 40%".
                    LoadingDialogUtils.updateMessage("正在上传图片... $progress%")
                }
                
                override fun onFailure(error: String) {
                    LogUtils.e(TAG, "图片上传失败: $error")
                    LoadingDialogUtils.dismiss()
                    ToastUtil.show(this@VestEightActivity, "图片上传失败: $error")
                }
            }
        )
    }
    
    /**
     * 添加图片到人脸库
     */
    private fun addImageToFaceLibrary(module: SzkjModuleRespAPPVO, imageUrl: String, imagePath: String) {
        // Before calling addUserImg, this rejects strings that look like error payloads or lack an
        // http, https or file scheme. addUserImg receives the same URL for both arguments. Only
        // data == true continues; false or null ends with a toast. On error, messages that
        // isFaceDetectionError recognises open the no-face dialog instead of a toast.
        LogUtils.d(TAG, "=== 开始添加图片到人脸库 ===")
        LogUtils.d(TAG, "图片URL: $imageUrl")
        
        // 验证图片URL的有效性
        if (!isValidImageUrl(imageUrl)) {
            LogUtils.e(TAG, "检测到无效的图片URL: $imageUrl")
            LoadingDialogUtils.dismiss()
            ToastUtil.show(this, "图片处理失败，请重新选择")
            return
        }
        
        // 更新loading弹窗
        LoadingDialogUtils.updateMessage("添加到人脸库中...")
        
        publicRepository.addUserImg(imageUrl, imageUrl, object : BaseRepository.OnResponseListener<Boolean> {
            override fun onSuccess(data: Boolean?) {
                if (data == true) {
                    LogUtils.d(TAG, "图片添加到人脸库成功")
                    
                    // 开始获取人脸ID并制作
                    getFaceIdAndStartCreation(module, imageUrl, imagePath)
                } else {
                    LoadingDialogUtils.dismiss()
                    ToastUtil.show(this@VestEightActivity, "图片添加到人脸库失败")
                }
            }
            
            override fun onError(code: Int, msg: String) {
                LoadingDialogUtils.dismiss()
                
                // 检查是否是人脸检测错误
                if (isFaceDetectionError(msg)) {
                    // 没有人脸，显示专门的对话框
                    showNoFaceDetectedDialog()
                } else {
                    ToastUtil.show(this@VestEightActivity, "图片添加到人脸库失败: $msg")
                }
            }
        })
    }
    
    /**
     * 判断错误信息是否为人脸检测失败
     */
    private fun isFaceDetectionError(errorMsg: String): Boolean {
        // The match is a case-sensitive substring test, so "no face detected" matches but "No face
        // detected" does not. The numeric code is matched as text anywhere in the message.
        return errorMsg.contains("未检测到人脸") ||
            errorMsg.contains("人脸检测失败") ||
            errorMsg.contains("no face") ||
            errorMsg.contains("face not found") ||
            errorMsg.contains("1008007001")
    }
    
    /**
     * 根据人脸ID获取人脸URL并直接跳转
     */
    private fun getFaceUrlAndNavigate(module: SzkjModuleRespAPPVO, faceId: Long) {
        // Called only for cached face ids. It navigates with the cached id in every outcome,
        // including an empty library or a request error; only the URL falls back to an empty
        // string, and navigateToCreationProgressWithFace uses that URL only in its log.
        LogUtils.d(TAG, "=== 获取人脸URL并跳转 ===")
        LogUtils.d(TAG, "人脸ID: $faceId")
        
        // 获取人脸库列表，找到对应的人脸URL
        publicRepository.getUserImgList(object : BaseRepository.OnResponseListener<List<SzkjUserImgRespAPPVO>> {
            override fun onSuccess(data: List<SzkjUserImgRespAPPVO>?) {
                if (data != null && data.isNotEmpty()) {
                    // 找到匹配的人脸URL
                    val matchedFace = data.find { it.id == faceId }
                    if (matchedFace != null && matchedFace.url != null) {
                        LogUtils.d(TAG, "找到匹配的人脸，ID: ${matchedFace.id}, URL: ${matchedFace.url}")
                        navigateToCreationProgressWithFace(module, faceId, matchedFace.url!!)
                    } else {
                        LogUtils.w(TAG, "未找到匹配的人脸URL，使用空URL")
                        navigateToCreationProgressWithFace(module, faceId, "")
                    }
                } else {
                    LogUtils.w(TAG, "人脸库列表为空，使用空URL")
                    navigateToCreationProgressWithFace(module, faceId, "")
                }
            }
            
            override fun onError(code: Int, msg: String) {
                LogUtils.e(TAG, "获取人脸库列表失败: $msg")
                navigateToCreationProgressWithFace(module, faceId, "")
            }
        })
    }
    
    /**
     * 制作结果页面相关方法
     */
    
    /**
     * 显示制作中蒙版
     */
    private fun showCreatingMask() {
        // The animation turns the icon a full 360 degrees about its centre every 1000 ms, at a
        // constant rate and without end. It runs until hideCreatingMask or onDestroy clears it.
        LogUtils.d(TAG, "显示制作中蒙版")
        runOnUiThread {
            binding.creatingMask.visibility = View.VISIBLE
            
            // 开始旋转动画
            val rotateAnimation = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnimation.duration = 1000
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.interpolator = LinearInterpolator()
            binding.ivCreatingIcon.startAnimation(rotateAnimation)
        }
    }
    
    /**
     * 隐藏制作中蒙版
     */
    fun hideCreatingMask() {
        // Wrapped in runOnUiThread so that response callbacks on any thread can end the mask.
        // Every failure branch of startModuleCreationInCurrentActivity calls it.
        LogUtils.d(TAG, "隐藏制作中蒙版")
        runOnUiThread {
            binding.ivCreatingIcon.clearAnimation()
            binding.creatingMask.visibility = View.GONE
        }
    }
    
    /**
     * 使用本地文件开始制作，直接在当前Activity中启动
     */
    private fun navigateToCreationProgress(module: SzkjModuleRespAPPVO, imageUri: Uri, imagePath: String) {
        // Resolves a local file path once more for the local-file mode. An empty path, or one
        // starting with "http" (https included), is replaced from the URI, then from
        // selectedImagePath, then by a creation_image_ copy in cacheDir. The mask appears only
        // after the file is confirmed to exist, and the submission passes isUseFaces false with
        // this path as filePath.
        LogUtils.d(TAG, "跳转到制作界面")
        LogUtils.d(TAG, "模板ID: ${module.id}, 模板标题: ${module.name}")
        
        // 确定模板类型
        val templateType = when {
            module.type == 2L -> TYPE_VIDEO  // 视频
            module.type == 1L && module.moduleType == 2L -> TYPE_MULTI_IMAGE  // 多张图片
            else -> TYPE_SINGLE_IMAGE  // 单张图片
        }
        
        LogUtils.d(TAG, "准备跳转到制作界面")
        
        var unifiedImagePath: String = imagePath
        LogUtils.d(TAG, "图片路径: $imagePath")
        LogUtils.d(TAG, "图片URI: $imageUri")
        
        // 路径为空或为网络地址时，通过URI获取本地绝对路径
        if (imagePath.isEmpty() || imagePath.startsWith("http")) {
            unifiedImagePath = permissionManager.getImagePath(this, imageUri) ?: ""
        }
        
        // 如果getImagePath也失败，尝试直接使用selectedImagePath
        if (unifiedImagePath.isEmpty() && !selectedImagePath.isNullOrEmpty()) {
            unifiedImagePath = selectedImagePath!!
            LogUtils.d(TAG, "使用selectedImagePath: $unifiedImagePath")
        }
        
        // 如果还是空，尝试创建临时文件
        if (unifiedImagePath.isEmpty()) {
            try {
                val inputStream = contentResolver.openInputStream(imageUri)
                inputStream?.use { input ->
                    val tempFile = File.createTempFile("creation_image_", ".jpg", cacheDir)
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                    unifiedImagePath = tempFile.absolutePath
                    LogUtils.d(TAG, "创建临时文件: $unifiedImagePath")
                }
            } catch (e: Exception) {
                LogUtils.w(TAG, "创建临时文件失败: ${e.message}")
            }
        }
        
        // 如果最终还是获取不到路径，提示用户
        if (unifiedImagePath.isEmpty()) {
            LogUtils.e(TAG, "无法获取图片路径，无法开始制作")
            ToastUtil.show(this, "无法获取图片路径，请重新选择图片")
            return
        }
        
        val finalPath = unifiedImagePath
        LogUtils.d(TAG, "最终使用的本地图片路径: $finalPath")
        
        // 验证文件是否真的存在
        val file = File(finalPath)
        if (!file.exists()) {
            LogUtils.e(TAG, "图片文件不存在: $finalPath")
            ToastUtil.show(this, "图片文件不存在，请重新选择图片")
            return
        }
        
        // 显示制作中蒙版
        showCreatingMask()
        
        // 直接在当前Activity启动制作
        startModuleCreationInCurrentActivity(module, templateType, false, 0L, emptyList(), finalPath)
    }
    
    /**
     * 使用人脸库开始制作，直接在当前Activity中启动
     */
    private fun navigateToCreationProgressWithFace(module: SzkjModuleRespAPPVO, faceId: Long, faceImageUrl: String) {
        // Wraps the single face id into imgIds and submits with isUseFaces true. filePath keeps
        // its empty default, and faceImageUrl is only logged.
        LogUtils.d(TAG, "在当前页面开始制作（人脸库制作模式）")
        LogUtils.d(TAG, "模板ID: ${module.id}, 人脸ID: $faceId, 人脸图片URL: $faceImageUrl")
        
        // 确定模板类型
        val templateType = when {
            module.type == 2L -> TYPE_VIDEO  // 视频
            module.type == 1L && module.moduleType == 2L -> TYPE_MULTI_IMAGE  // 多张图片
            else -> TYPE_SINGLE_IMAGE  // 单张图片
        }
        
        // 构建图片ID数组
        val imgIds = listOf(faceId)
        
        // 显示制作中蒙版
        showCreatingMask()
        
        // 直接在当前Activity启动制作
        startModuleCreationInCurrentActivity(module, templateType, true, faceId, imgIds)
    }
    
    /**
     * 设置结果页面点击监听器
     */
    private fun setupResultClickListeners() {
        // 再次制作按钮
        ClickUtils.setOnClickListener(binding.btnRecreate) {
            // Returns to the template screen without clearing selectedModule or the selected
            // image, so the same pair can be submitted again directly.
            LogUtils.d(TAG, "点击再次制作按钮")
            // 回到模板选择界面
            hideResultView()
        }
        
        // 保存按钮
        ClickUtils.setOnClickListener(binding.btnResultSave) {
            LogUtils.d(TAG, "点击保存按钮")
            // Each save asks for storage permission again; see handleSaveResult.
            handleSaveResult()
        }
    }
    
    /**
     * 在当前Activity中启动模板制作
     */
    private fun startModuleCreationInCurrentActivity(
        module: SzkjModuleRespAPPVO,
        templateType: Int,
        isUseFaces: Boolean,
        faceId: Long = 0L,
        imgIds: List<Long> = emptyList(),
        filePath: String = ""
    ) {
        // Both modes share one response rule: the reply's result field is the request id. A
        // non-empty id is stored in makeRequestId and starts polling, while an empty id or an
        // error hides the mask and shows a toast. Each early return also hides the mask that the
        // caller showed.
        LogUtils.d(TAG, "在当前Activity中开始制作")
        LogUtils.d(TAG, "模板ID: ${module.id}, 模板类型: $templateType, 使用人脸库: $isUseFaces")
        
        val moduleId = module.id
        // A module id of 0 is rejected before any request is sent.
        if (moduleId == 0L) {
            LogUtils.e(TAG, "模板ID无效")
            hideCreatingMask()
            ToastUtil.show(this, "模板信息不完整，无法开始制作")
            return
        }
        
        // 转换为接口所需的制作类型
        val serverType = if (templateType == TYPE_MULTI_IMAGE) 2 else 1
        
        // serverType is 2 only for multi-image templates. Video and single-image templates both
        // send 1.
        if (isUseFaces) {
            // 使用人脸库制作
            if (imgIds.isEmpty()) {
                LogUtils.e(TAG, "人脸ID数组为空")
                hideCreatingMask()
                ToastUtil.show(this, "人脸信息不完整，无法开始制作")
                return
            }
            
            // Face mode sends the module id, the server type and the list of face ids.
            publicRepository.makeModuleWithImgIds(
                moduleId!!,
                serverType,
                imgIds,
                object : BaseRepository.OnResponseListener<SzkjMakeModuleRespAPPVO> {
                    override fun onSuccess(data: SzkjMakeModuleRespAPPVO?) {
                        LogUtils.d(TAG, "制作提交成功，data: $data")
                        val requestId = data?.result ?: ""
                        if (requestId.isNotEmpty()) {
                            makeRequestId = requestId
                            LogUtils.d(TAG, "获取到制作请求ID: $makeRequestId")
                            // 开始轮询查询
                            startQueryingResult()
                        } else {
                            hideCreatingMask()
                            ToastUtil.show(this@VestEightActivity, "制作失败：任务ID为空")
                        }
                    }
                    
                    override fun onError(code: Int, msg: String) {
                        LogUtils.e(TAG, "制作提交失败: $msg")
                        hideCreatingMask()
                        ToastUtil.show(this@VestEightActivity, "制作失败：$msg")
                    }
                }
            )
        } else {
            // 使用本地文件制作
            if (filePath.isEmpty()) {
                LogUtils.e(TAG, "本地图片路径为空")
                hideCreatingMask()
                ToastUtil.show(this, "图片信息不完整，无法开始制作")
                return
            }
            
            // File mode sends an empty string as the third argument and the local filePath as the
            // fourth.
            publicRepository.makeFileModule(
                moduleId!!,
                serverType,
                "",
                filePath,
                object : BaseRepository.OnResponseListener<SzkjMakeModuleRespAPPVO> {
                    override fun onSuccess(data: SzkjMakeModuleRespAPPVO?) {
                        LogUtils.d(TAG, "制作提交成功，data: $data")
                        val requestId = data?.result ?: ""
                        if (requestId.isNotEmpty()) {
                            makeRequestId = requestId
                            LogUtils.d(TAG, "获取到制作请求ID: $makeRequestId")
                            // 开始轮询查询
                            startQueryingResult()
                        } else {
                            hideCreatingMask()
                            ToastUtil.show(this@VestEightActivity, "制作失败：任务ID为空")
                        }
                    }
                    
                    override fun onError(code: Int, msg: String) {
                        LogUtils.e(TAG, "制作提交失败: $msg")
                        hideCreatingMask()
                        ToastUtil.show(this@VestEightActivity, "制作失败：$msg")
                    }
                }
            )
        }
    }
    
    /**
     * 开始轮询查询制作结果
     */
    private fun startQueryingResult() {
        // makeTime is read from selectedModule when polling starts, so a null makeTime polls every
        // 10000 ms. The first query runs at once. After that, the runnable posts itself again
        // after every run, so queries keep a fixed interval whether or not earlier responses have
        // arrived.
        if (makeRequestId.isEmpty()) {
            LogUtils.w(TAG, "请求ID为空，无法开始轮询")
            return
        }
        
        // 获取模板制作时长，未设置时按60秒计算
        val makeTime = selectedModule?.makeTime ?: 60L
        queryInterval = calculateQueryInterval(makeTime)
        
        LogUtils.d(TAG, "开始轮询查询制作结果，请求ID: $makeRequestId, 轮询间隔: ${queryInterval}ms")
        
        queryRunnable = object : Runnable {
            // Every run queries and then reschedules itself. Only the removeCallbacks call in
            // stopQueryingResult ends the loop.
            override fun run() {
                // 执行查询
                queryMakeResult()
                
                // 继续下一次轮询
                queryHandler.postDelayed(this, queryInterval)
            }
        }
        
        // 立即执行第一次查询
        queryMakeResult()
        
        // 开始轮询
        queryHandler.postDelayed(queryRunnable!!, queryInterval)
    }
    
    /**
     * 停止轮询查询
     */
    fun stopQueryingResult() {
        // onDestroy calls this. When nothing is scheduled, it only logs and leaves queryRunnable
        // null.
        LogUtils.d(TAG, "停止轮询查询")
        queryRunnable?.let {
            queryHandler.removeCallbacks(it)
        }
        queryRunnable = null
    }
    
    /**
     * 查询模板制作结果
     */
    private fun queryMakeResult() {
        // Skips the query when makeRequestId is empty. Each reply goes to a new
        // MakeResultQueryCallback holding this activity.
        if (makeRequestId.isEmpty()) {
            LogUtils.w(TAG, "请求ID为空，跳过查询")
            return
        }
        
        LogUtils.d(TAG, "查询制作结果，请求ID: $makeRequestId")
        
        publicRepository.queryMakeModule(
            makeRequestId,
            MakeResultQueryCallback(this)
        )
    }
    
    /**
     * 处理制作成功
     */
    fun handleMakeSuccess(data: SzkjMakeModuleRespAPPVO) {
        // resultType is derived from selectedModule when the result arrives, using the same
        // mapping as at submission. For result "a.jpg" and resultList ["b.jpg", "c.jpg"],
        // resultImages becomes ["a.jpg", "b.jpg", "c.jpg"]. A null or empty result contributes
        // nothing.
        LogUtils.d(TAG, "处理制作成功结果")
        
        // 确定结果类型
        resultType = when {
            selectedModule?.type == 2L -> TYPE_VIDEO
            selectedModule?.type == 1L && selectedModule?.moduleType == 2L -> TYPE_MULTI_IMAGE
            else -> TYPE_SINGLE_IMAGE
        }
        
        // 处理结果数量
        val images = mutableListOf<String>()
        // result is added first and resultList after it, so the single-image view takes result
        // when it is present, and the video view takes the first ".mp4" entry.
        if (!data.result.isNullOrEmpty()) {
            images.add(data.result!!)
        }
        if (!data.resultList.isNullOrEmpty()) {
            images.addAll(data.resultList!!)
        }
        resultImages = images
        
        creationTaskId = makeRequestId
        
        LogUtils.d(TAG, "结果类型: $resultType, 结果数量: ${images.size}")
        
        // 显示结果页面
        showResultView()
    }
    
    /**
     * 显示结果视图
     */
    private fun showResultView() {
        LogUtils.d(TAG, "显示结果页面")
        
        // Hides the main content, shows the result container, and dispatches by resultType. Any
        // value other than TYPE_VIDEO and TYPE_MULTI_IMAGE shows a single image.
        runOnUiThread {
            // 隐藏主内容区
            binding.mainContentContainer.visibility = View.GONE
            
            // 显示结果容器
            binding.resultContainer.visibility = View.VISIBLE
            
            // 根据结果类型显示不同的结果
            when (resultType) {
                TYPE_VIDEO -> {
                    // 视频结果
                    setupVideoResult()
                }
                TYPE_MULTI_IMAGE -> {
                    // 多张图片结果
                    setupMultiImageResult()
                }
                else -> {
                    // 单张图片结果
                    setupSingleImageResult()
                }
            }
        }
    }
    
    /**
     * 设置单张图片结果显示
     */
    private fun setupSingleImageResult() {
        // Only the single-image view stays visible. An empty result list passes an empty string to
        // GlideUtil.load.
        binding.resultBannerGallery.visibility = View.GONE
        binding.resultVideoContainer.visibility = View.GONE
        binding.resultIvSingleImage.visibility = View.VISIBLE
        
        // 加载图片
        val imageUrl = resultImages.firstOrNull() ?: ""
        GlideUtil.load(this, imageUrl, binding.resultIvSingleImage)
    }
    
    /**
     * 设置多张图片结果显示
     */
    private fun setupMultiImageResult() {
        binding.resultVideoContainer.visibility = View.GONE
        binding.resultIvSingleImage.visibility = View.GONE
        binding.resultBannerGallery.visibility = View.VISIBLE
        
        // An empty result list is replaced by a one-item list holding an empty string, so the
        // banner still has a page. The click callback ignores both of its arguments.
        val bannerAdapter = BannerStringAdapter(
            if (resultImages.isEmpty()) listOf("") else resultImages
        ) { _, _ -> }
        binding.resultBannerGallery.setAdapter(bannerAdapter)
        binding.resultBannerGallery.isAutoLoop(true)
        binding.resultBannerGallery.setBannerGalleryEffect(32, 12, 0.9f)
        binding.resultBannerGallery.setBannerRound(10f)
        binding.resultBannerGallery.start()
    }
    
    /**
     * 设置视频结果显示
     */
    private fun setupVideoResult() {
        binding.resultBannerGallery.visibility = View.GONE
        binding.resultIvSingleImage.visibility = View.GONE
        binding.resultVideoContainer.visibility = View.VISIBLE
        
        // 设置视频路径
        val videoUrl = resultImages.firstOrNull { it.endsWith(".mp4") } ?: ""
        
        // endsWith is exact and case-sensitive, so a URL with a query string after ".mp4", or one
        // with an upper-case extension, is not picked, and the video view then gets no URI.
        if (videoUrl.isNotEmpty()) {
            try {
                binding.resultVideoView.setVideoURI(Uri.parse(videoUrl))
                // Playback is not started here; it is left to the prepared listener.
                binding.resultVideoView.setOnPreparedListener(BaseActivityPreparedListener(this, 2))
            } catch (e: Exception) {
                LogUtils.e(TAG, "视频播放失败", e)
            }
        }
    }
    
    /**
     * 隐藏结果视图
     */
    fun hideResultView() {
        // Stops any playing video, swaps the containers back, and clears resultImages and
        // creationTaskId. The selected image, selectedModule and makeRequestId remain.
        LogUtils.d(TAG, "隐藏结果页面")
        runOnUiThread {
            // 停止视频播放
            if (binding.resultVideoView.isPlaying) {
                binding.resultVideoView.stopPlayback()
            }
            
            // 隐藏结果区和显示主内容区
            binding.resultContainer.visibility = View.GONE
            binding.mainContentContainer.visibility = View.VISIBLE
            
            // 清空结果
            resultImages = emptyList()
            creationTaskId = ""
        }
    }
    
    /**
     * 处理保存结果
     */
    fun handleSaveResult() {
        // Requests storage permission on every save. Saving starts only when all requested
        // permissions are granted.
        LogUtils.d(TAG, "开始保存结果")
        permissionManager.requestStoragePermission(this, object : OnPermissionCallback {
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                ToastUtil.show(this@VestEightActivity, "需要存储权限才能保存")
            }

            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    saveResultToLocal()
                }
            }
        })
    }
    
    /**
     * 保存结果到本地
     */
    private fun saveResultToLocal() {
        // The loading dialog opens first, and this method dismisses it only when there is nothing
        // to save. For a video, the list has one entry: the first ".mp4" URL or an empty string.
        // For images, it is resultImages unchanged.
        LoadingDialogUtils.show(this, "保存中...")
        val imagesToSave = if (resultType == TYPE_VIDEO) {
            // 视频处理
            val videoUrl = resultImages.firstOrNull { it.endsWith(".mp4") }
            listOf(videoUrl ?: "")
        } else {
            // 图片处理
            resultImages
        }
        
        // At least one non-empty entry is required; for example, ["", ""] counts as nothing to
        // save.
        if (imagesToSave.isNotEmpty() && imagesToSave.any { it.isNotEmpty() }) {
            if (resultType == TYPE_VIDEO) {
                // 保存视频
                CoroutineScope(Dispatchers.IO).launch {
                    // Video saving runs on Dispatchers.IO through the two-argument
                    // saveResultToLocal, which gets the list and this activity.
                    saveResultToLocal(imagesToSave, this@VestEightActivity)
                }
            } else {
                // 保存图片
                val savedCount = Ref.IntRef()
                val succeededCount = Ref.IntRef()
                val totalImages = imagesToSave.size
                
                imagesToSave.forEachIndexed { index, imageUrl ->
                    if (imageUrl.isNotEmpty()) {
                        Glide.with(this)
                            .asBitmap()
                            .load(imageUrl)
                            .into(SaveResultImageTarget(index, this, savedCount, succeededCount, totalImages, imageUrl))
                    }
                }
            }
        } else {
            LoadingDialogUtils.dismiss()
            ToastUtil.show(this, "没有可保存的内容")
        }
    }
    
    /**
     * 保存Bitmap到相册（带OPPO兼容性处理）
     */
    fun saveBitmapToGallery(bitmap: Bitmap, fileName: String): Boolean {
        // If OPPOCompatibilityUtils.isOPPODevice matches, the bitmap goes to its saveImageEnhanced
        // and that result is returned. Otherwise a Pictures entry is inserted through MediaStore
        // and the bitmap is written into it as JPEG at quality 100. A null insert URI, a null
        // stream, a failed compress or any exception returns false.
        return try {
            // 检查是否是OPPO设备以及是否需要特殊处理
            if (OPPOCompatibilityUtils.isOPPODevice()) {
                LogUtils.d(TAG, "检测到OPPO设备，使用增强图片保存方法")
                return OPPOCompatibilityUtils.saveImageEnhanced(this, bitmap, fileName)
            }
            
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            val outputStream = contentResolver.openOutputStream(uri) ?: return false
            
            // use closes the stream even on the early return of true inside the block.
            outputStream.use { stream ->
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    LogUtils.d(TAG, "图片保存成功: $fileName")
                    return true
                }
                LogUtils.e(TAG, "图片压缩失败")
            }
            
            false
        } catch (e: Exception) {
            LogUtils.e(TAG, "保存图片失败: ${e.message}", e)
            false
        }
    }
    
    /**
     * 验证图片URL格式
     */
    private fun isValidImageUrl(url: String): Boolean {
        // 检查是否是错误信息格式
        if (url.contains("code") && url.contains("msg") && url.contains("data")) {
            LogUtils.d(TAG, "检测到错误信息格式的URL: $url")
            return false
        }
        
        // 检查是否包含错误代码
        if (url.contains("1008007004") || url.contains("1008007001") || url.contains("违规")) {
            LogUtils.d(TAG, "检测到错误代码的URL: $url")
            return false
        }
        
        // 检查是否是有效的图片URL格式
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
    }
    
    /**
     * 解析图片URL，提取真正的图片地址
     */
    private fun parseImageUrl(response: String): Pair<Boolean, String> {
        return try {
            LogUtils.d(TAG, "开始解析图片URL，响应: $response")
            
            // 解析服务器返回的JSON响应
            val jsonObject = JSONObject(response)
            // Missing fields default to -1 and empty strings, so a JSON body without code is
            // treated as an error, and its message may be empty.
            val code = jsonObject.optInt("code", -1)
            val msg = jsonObject.optString("msg", "")
            val data = jsonObject.optString("data", "")
            
            LogUtils.d(TAG, "解析结果 - code: $code, msg: $msg, data: $data")
            
            // 检查是否是照片违规错误
            if (code == FaceErrorHandler.ErrorCode.IMAGE_VIOLATION || msg.contains("1008007004") || msg.contains("违规")) {
                LogUtils.e(TAG, "检测到照片违规错误，code: $code, msg: $msg")
                return Pair(false, msg)
            }
            
            // 检查是否成功
            if (code == 0 || code == 200) {
                LogUtils.d(TAG, "服务器返回成功，code: $code")
                
                // 从data字段提取图片URL
                if (data.isNotEmpty() && isValidImageUrl(data)) {
                    LogUtils.d(TAG, "提取到有效的图片URL: $data")
                    return Pair(true, data)
                } else {
                    LogUtils.e(TAG, "成功响应但data字段无效: $data")
                    return Pair(false, "图片URL无效")
                }
            } else {
                // 服务器返回错误，直接返回错误信息
                LogUtils.e(TAG, "服务器返回错误，code: $code, msg: $msg")
                Pair(false, msg)
            }
            
        } catch (e: Exception) {
            LogUtils.e(TAG, "解析图片URL失败: ${e.message}")
            
            // 如果是JSON解析失败，检查是否是有效的图片URL
            if (isValidImageUrl(response)) {
                LogUtils.d(TAG, "JSON解析失败，但响应是有效URL: $response")
                Pair(true, response)
            } else {
                LogUtils.e(TAG, "JSON解析失败且响应不是有效URL: $response")
                Pair(false, "解析图片URL失败")
            }
        }
    }
    
    /**
     * 检查并处理照片违规错误
     * @param errorCode 错误代码
     * @param errorMessage 错误消息
     * @return 如果是照片违规错误返回true，否则返回false
     */
    private fun checkAndHandlePhotoViolationError(errorCode: Int, errorMessage: String): Boolean {
        // Returns true when the code equals FaceErrorHandler.ErrorCode.IMAGE_VIOLATION or the
        // message contains either marker. In that case it dismisses the loading dialog itself and
        // shows the violation dialog with gallery and camera actions. Otherwise it does nothing
        // and returns false.
        if (errorCode == FaceErrorHandler.ErrorCode.IMAGE_VIOLATION || 
            errorMessage.contains("1008007004") || 
            errorMessage.contains("违规")) {
            
            LogUtils.d(TAG, "检测到照片违规错误，显示专用错误弹窗")
            LoadingDialogUtils.dismiss()
            
            ErrorDialog.show(this@VestEightActivity, ErrorDialog.ErrorType.IMAGE_VIOLATION, object : ErrorDialog.OnErrorDialogClickListener {
                override fun onCloseClick() {
                    LogUtils.d(TAG, "用户点击了关闭按钮")
                }
                
                override fun onMainActionClick() {
                    LogUtils.d(TAG, "用户点击了'相册选择'按钮")
                    handleAddImage()
                }
                
                override fun onSecondaryActionClick() {
                    LogUtils.d(TAG, "用户点击了'去拍照'按钮")
                    handleTakePhoto()
                }
            })
            
            return true
        }
        
        return false
    }
}
