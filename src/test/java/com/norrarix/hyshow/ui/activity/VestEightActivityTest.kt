package com.norrarix.hyshow.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norrarix.hyshow.TestBackend
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserImgRespAPPVO
import com.norrarix.hyshow.model.SzkjUserOpusRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.BannerStringAdapter
import com.norrarix.hyshow.utils.TestImages
import com.norrarix.hyshow.utils.UserInfoManager
import com.zenvodex.xjps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration
import com.norrarix.hyshow.TestBackend.call
import com.norrarix.hyshow.TestBackend.layOut

/** 审核页（viewType 0）：分类与模板、选图选模板、制作、结果、保存、收藏，全部对着进程内替身服务器 */
@RunWith(RobolectricTestRunner::class)
class VestEightActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private val photo by lazy { TestImages.png(app.cacheDir, "face.png", 400, 400) }

    @Before
    fun setUp() {
        server = TestBackend.start()
        TestBackend.signIn()
        UserInfoManager.getInstance().clear()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 审核模式：PhoneBindingActivity 在 viewType 0 时这样设置
        Const.isFree = true
    }

    /** 分类标签来自服务器；切换标签加载该分类；滑到末尾加载第 2 页 */
    @Test
    fun tabsAndTemplatesShowAndPage() {
        server.addModules(13L, 25)
        val activity = launch()
        assertEquals(listOf("推荐", "古风", "合集"), (0 until activity.binding.tabLayout.tabCount).map { activity.binding.tabLayout.getTabAt(it)!!.text.toString() })
        assertEquals(3, rv(activity, 0).adapter!!.itemCount)

        val rv = openTab(activity, 2)
        assertEquals(20, rv.adapter!!.itemCount)
        rv.scrollBy(100000, 0)
        TestBackend.await { rv.adapter!!.itemCount == 26 }
    }

    /** 无人脸模板：相册图 + 免费模板 → 开始制作 → 上传本地文件制作 → 结果页显示服务器的结果（上传的照片） */
    @Test
    fun createsByLocalFileAndShowsServerResult() {
        val activity = launch()
        pickAlbumImage(activity, photo)
        createAndAwaitResult(activity, 0)
        assertEquals(View.VISIBLE, activity.binding.resultIvSingleImage.visibility)
        assertEquals(View.GONE, activity.binding.mainContentContainer.visibility)
        assertEquals(View.GONE, activity.binding.creatingMask.visibility)
        val work = works().first()
        assertTrue(URL(work).readBytes().contentEquals(photo.readBytes()))
        TestBackend.await(10000) { activity.binding.resultIvSingleImage.drawable is BitmapDrawable }
    }

    /** 有人脸的视频模板：上传到人脸库、按人脸 id 制作，结果视频是模板的 mp4 */
    @Test
    fun createsByFaceLibraryAndPlaysVideo() {
        val activity = launch()
        pickAlbumImage(activity, photo)
        val before = faces().size
        createAndAwaitResult(activity, 2)
        assertEquals(before + 1, faces().size)
        assertEquals(View.VISIBLE, activity.binding.resultVideoContainer.visibility)
        assertEquals("http://127.0.0.1:${server.port()}/files/m103.mp4", shadowOf(activity.binding.resultVideoView).videoURIString)
        assertTrue(shadowOf(activity.binding.resultVideoView).onPreparedListener is BaseActivityPreparedListener)
        // 保存：模板的 mp4 下载后写入相册一条视频
        val saved = saveTo(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        activity.binding.btnResultSave.performClick()
        TestBackend.await(10000) { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertEquals(listOf("video/mp4"), shadowOf(activity.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        assertTrue(saved.toByteArray().contentEquals(URL("http://127.0.0.1:${server.port()}/files/m103.mp4").readBytes()))
    }

    /** 同一张图第二次制作走缓存的人脸 id（不再上传）；多图结果在轮播里；再次制作回到选择页 */
    @Test
    fun secondRunWithSameImageTakesCachedFaceId() {
        val activity = launch()
        pickAlbumImage(activity, photo)
        openTab(activity, 2)
        val before = faces().size
        createAndAwaitResult(activity, 0, tab = 2)
        assertEquals(before + 1, faces().size)
        val face = faces().last().url
        assertEquals(View.VISIBLE, activity.binding.resultBannerGallery.visibility)
        val banner = activity.binding.resultBannerGallery.adapter as BannerStringAdapter
        assertEquals(face, banner.getData(0))

        activity.binding.btnRecreate.performClick()
        TestBackend.await { activity.binding.mainContentContainer.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.binding.resultContainer.visibility)
        ShadowLog.clear()
        activity.binding.tvStartCreate.performClick()
        awaitResult(activity)
        assertEquals(before + 1, faces().size)
        assertTrue(ShadowLog.getLogsForTag("VestEightActivity").any { it.msg.startsWith("找到缓存的人脸ID") })
        assertEquals(face, works().first())
    }

    /** 保存：结果图片写入相册（MediaStore 插入 JPEG 条目，写出的是服务器上的那张图） */
    @Test
    fun saveWritesResultImageToGallery() {
        val activity = launch()
        pickAlbumImage(activity, photo)
        createAndAwaitResult(activity, 0)
        val saved = saveTo(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.binding.btnResultSave.performClick()
        // 单图结果只保存一张
        TestBackend.await(10000) { ShadowToast.getTextOfLatestToast() == "已保存1张图片到相册" }
        val inserted = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        assertEquals("image/jpeg", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("HyShow_\\d+_1\\.jpg")))
        val bitmap = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())
        assertEquals(400, bitmap.width)
    }

    /** 查询连续失败三次：停止轮询、收起制作中蒙版并提示 */
    @Test
    fun threeQueryFailuresStopPolling() {
        val activity = launch()
        pickAlbumImage(activity, photo)
        selectTemplate(activity, 0)
        ShadowLog.clear()
        activity.binding.tvStartCreate.performClick()
        // 提交后立即发出的第一次查询先回来（“处理中”会把错误计数清零），再断开服务器
        TestBackend.await { ShadowLog.getLogsForTag("VestEightActivity").any { it.msg.startsWith("查询制作结果成功") } }
        PublicRepository.baseUrl = "http://127.0.0.1:1/"
        TestBackend.await(20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            activity.queryErrorCount >= 3
        }
        assertEquals(View.GONE, activity.binding.creatingMask.visibility)
        assertEquals("查询结果失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        // 已发出的查询仍可能回来；之后计数不再变化，说明不再轮询
        idle(20)
        val settled = activity.queryErrorCount
        idle(20)
        assertEquals(settled, activity.queryErrorCount)
        assertEquals(View.VISIBLE, activity.binding.mainContentContainer.visibility)
    }

    /** 积分模板、无积分的非会员：审核（免费）版提示，不开始制作 */
    @Test
    fun pointsTemplateWithoutPointsShowsFreeVersionToast() {
        TestBackend.signIn("13800000077")
        val activity = launch()
        pickAlbumImage(activity, photo)
        selectTemplate(activity, 1)
        activity.binding.tvStartCreate.performClick()
        TestBackend.await { ShadowToast.getTextOfLatestToast() == "免费版本暂不支持积分功能" }
        assertEquals(View.GONE, activity.binding.creatingMask.visibility)
    }

    /** 收藏图标：点一次存到服务器，再点一次取消 */
    @Test
    fun favouriteTapIsStoredOnServer() {
        val activity = launch()
        val rv = rv(activity, 0)
        val favourite = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_favorite)
        favourite.performClick()
        TestBackend.await { serverModule(101L).isSelected == true }
        assertEquals(R.mipmap.item_like_sel, shadowOf((favourite as ImageView).drawable).createdFromResId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        favourite.performClick()
        TestBackend.await { serverModule(101L).isSelected == false }
    }

    /** 相册插入返回 <collection>/<下一个 id>，从 1 起；第一条写出的内容收在返回的流里 */
    private fun saveTo(activity: Activity, collection: Uri): ByteArrayOutputStream {
        val resolver = shadowOf(activity.contentResolver)
        resolver.setNextDatabaseIdForInserts(0)
        return ByteArrayOutputStream().also { resolver.registerOutputStream(ContentUris.withAppendedId(collection, 1), it) }
    }

    private fun idle(seconds: Int) {
        repeat(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(20) }
    }

    private fun launch(): VestEightActivity {
        val activity = Robolectric.buildActivity(VestEightActivity::class.java).setup().get()
        layOut(activity)
        TestBackend.await { layOut(activity); activity.getFragmentAtPosition(0)?.hasData() == true }
        layOut(activity)
        return activity
    }

    private fun rv(activity: VestEightActivity, tab: Int): RecyclerView =
        activity.getFragmentAtPosition(tab)!!.binding!!.rvGallery

    private fun openTab(activity: VestEightActivity, tab: Int): RecyclerView {
        activity.binding.tabLayout.getTabAt(tab)!!.select()
        TestBackend.await { layOut(activity); activity.getFragmentAtPosition(tab)?.hasData() == true }
        layOut(activity)
        return rv(activity, tab)
    }

    /** 相册选图：点添加图片，相册结果按 2002 回到页面 */
    private fun pickAlbumImage(activity: VestEightActivity, file: File) {
        activity.binding.imgAdd.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals("图片已选择，可以点击模板进行制作", ShadowToast.getTextOfLatestToast())
    }

    private fun selectTemplate(activity: VestEightActivity, position: Int, tab: Int = 0) {
        rv(activity, tab).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        layOut(activity)
        val selected = rv(activity, tab).findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals(View.VISIBLE, selected.findViewById<View>(R.id.view_selected_border).visibility)
    }

    private fun createAndAwaitResult(activity: VestEightActivity, position: Int, tab: Int = 0) {
        selectTemplate(activity, position, tab)
        activity.binding.tvStartCreate.performClick()
        awaitResult(activity)
    }

    /** 推进假时钟让轮询继续，直到结果页出现 */
    private fun awaitResult(activity: VestEightActivity) {
        TestBackend.await(20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.binding.resultContainer.visibility == View.VISIBLE
        }
        layOut(activity)
    }

    private fun faces(): List<SzkjUserImgRespAPPVO> = call { PublicRepository().getUserImgList(it) }

    private fun works(): List<String> = call<List<SzkjUserOpusRespAPPVO>> { PublicRepository().getWorksList(1, 20, it) }.map { it.result!! }

    private fun serverModule(id: Long): SzkjModuleRespAPPVO = call { PublicRepository().getModuleById(id, it) }
}
