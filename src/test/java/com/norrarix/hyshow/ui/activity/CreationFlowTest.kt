/*
 * Robolectric tests of the face-swap creation flow, from template detail through photo choice,
 * submission and polling, to the result screen and saving to the gallery. makeFromDetail chains
 * the screens by taking each started Intent and building the next activity from it.
 * pollUntilStarted advances the fake main-looper clock so the progress screen's timed polling runs
 * against the local server. The error tests start CreationProgressActivity directly with
 * progressIntent and then break the backend or switch user to force query failures.
 */
package com.norrarix.hyshow.ui.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.norrarix.hyshow.TestBackend
import com.norrarix.hyshow.model.ErrorResponse
import com.norrarix.hyshow.model.SzkjUserImgRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.GalleryImageAdapter
import com.norrarix.hyshow.utils.ImageUploadManager
import com.norrarix.hyshow.utils.TestImages
import com.zenvodex.xjps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import com.norrarix.hyshow.TestBackend.layOut

@RunWith(RobolectricTestRunner::class)
class CreationFlowTest {
    /**
     * Robolectric's application context, used for the cache directory, permissions and intents.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.signIn()
        // Both the newer and the older image-read permission are granted, so the gallery path
        // works whichever one the code checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** 详情页 → 选图 → 换 → 制作中轮询 → 结果页显示服务器的结果（本地文件模式） */
    @Test
    fun templateDetailToResultByLocalFile() {
        val photo = TestImages.png(app.cacheDir, "face.png", 400, 400)
        // Template 101 gives a single-image result; template 103, in the next test, gives a video.
        val resultIntent = makeFromDetail("101", "清新日系", photo)
        assertEquals(CreationProgressActivity.TYPE_SINGLE_IMAGE, resultIntent.getIntExtra("result_type", 0))
        // 服务器的结果是上传的照片本身
        val resultUrl = resultIntent.getStringArrayListExtra("result_images")!!.first()
        // The server echoes the uploaded photo as the result, so the downloaded bytes must equal
        // the local file byte for byte.
        assertTrue(URL(resultUrl).readBytes().contentEquals(photo.readBytes()))

        val result = Robolectric.buildActivity(CreationResultActivity::class.java, resultIntent).setup().get()
        assertEquals("清新日系", result.binding.tvTitle.text.toString())
        assertEquals(View.VISIBLE, result.binding.ivSingleImage.visibility)
        // The image is loaded in the background, so the test waits up to 15 s for a BitmapDrawable
        // to be set.
        TestBackend.await(15000) { result.binding.ivSingleImage.drawable is BitmapDrawable }
        // 保存到相册：单图结果写入一张
        assertEquals(listOf("image/jpeg"), saveToGallery(result))
    }

    /** 视频模板：结果是模板的 mp4，保存到相册写入一条视频 */
    @Test
    fun videoTemplateResultSavesOneVideo() {
        val resultIntent = makeFromDetail("103", "舞蹈视频", TestImages.png(app.cacheDir, "face.png", 400, 400))
        assertEquals(CreationProgressActivity.TYPE_VIDEO, resultIntent.getIntExtra("result_type", 0))
        val result = Robolectric.buildActivity(CreationResultActivity::class.java, resultIntent).setup().get()
        assertEquals(View.VISIBLE, result.binding.videoView.visibility)
        assertEquals(listOf("video/mp4"), saveToGallery(result))
    }

    /** 服务器拒绝的照片（短边 < 300px）经 FaceErrorHandler 弹出“未检测到人脸”，按钮关闭制作页 */
    @Test
    fun rejectedPhotoShowsNoFaceDialog() {
        // A 200×200 image is under the 300 px short-edge limit the server applies, so submission
        // fails with the no-face error.
        val progress = Robolectric.buildActivity(CreationProgressActivity::class.java,
            progressIntent(TestImages.png(app.cacheDir, "small.png", 200, 200))).setup().get()
        TestBackend.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("未检测到人脸", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertFalse(progress.isFinishing)
        // The dialog's main button finishes the progress screen; before the click the screen stays
        // open.
        dialog.findViewById<View>(R.id.btnMainAction).performClick()
        assertTrue(progress.isFinishing)
    }

    /** 轮询遇到系统错误：停止轮询，页面保留并显示“稍后查看” */
    @Test
    fun systemErrorKeepsScreenWithLookLater() {
        // submitted() returns once the progress bar is visible, which marks the start of polling.
        val progress = submitted()
        assertEquals(View.GONE, progress.binding.tvLookLater.visibility)
        // The base URL is pointed at a local port the test expects to be unreachable, so the next
        // poll hits a connection error.
        PublicRepository.baseUrl = "http://127.0.0.1:1/"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        TestBackend.await { progress.binding.tvLookLater.visibility == View.VISIBLE }
        // The backend is restarted and 25 s of fake time are run to show that, once stopped,
        // polling does not resume or start another screen.
        TestBackend.start()
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); Thread.sleep(100) }
        TestBackend.await { true }
        assertFalse(progress.isFinishing)
        assertNull(shadowOf(progress).nextStartedActivity)
    }

    /** 连续三次非系统错误：停止轮询，页面保留并显示“稍后查看”，之后不再查询 */
    @Test
    fun threeQueryErrorsStopPolling() {
        val progress = submitted()
        // Signing in as a different phone makes each poll for this request fail. Every 5 s of fake
        // time should raise queryErrorCount by exactly one: 1, 2, 3.
        TestBackend.signIn("13800000001")
        val errors = (0 until 3).map {
            val before = progress.queryErrorCount
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            TestBackend.await(20000) { progress.queryErrorCount > before }
            progress.queryErrorCount
        }
        assertEquals(listOf(1, 2, 3), errors)
        assertEquals(View.VISIBLE, progress.binding.tvLookLater.visibility)
        // After the original user is restored, further fake time leaves the count at 3, showing
        // that polling stopped after the third error.
        TestBackend.signIn()
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); Thread.sleep(100) }
        TestBackend.await { true }
        assertEquals(3, progress.queryErrorCount)
        assertFalse(progress.isFinishing)
        assertNull(shadowOf(progress).nextStartedActivity)
    }

    /** 人脸库只有单个人脸 id：提交后按请求 id 轮询，结果页拿到服务器的结果（该人脸照片） */
    @Test
    fun singleFaceIdFromLibraryPollsForResult() {
        val photo = TestImages.png(app.cacheDir, "face.png", 400, 400)
        var body: String? = null
        // The photo is uploaded through the app's own manager; the success and failure callbacks
        // both store the body so the wait ends either way.
        ImageUploadManager.uploadImage(app, Uri.fromFile(photo), "face", object : ImageUploadManager.UploadCallback {
            override fun onSuccess(imageUrl: String) { body = imageUrl }
            override fun onProgress(progress: Int) {}
            override fun onFailure(error: String) { body = error }
        })
        TestBackend.await { body != null }
        // The upload body is parsed as an ErrorResponse whose data field holds the stored image
        // URL.
        val url = ErrorResponse.fromJson(body!!)!!.data as String
        val repo = PublicRepository()
        TestBackend.call<Boolean> { repo.addUserImg(url, url, it) }
        // single() also asserts that the face library has exactly one entry, which is the case
        // this test is named for.
        val face = TestBackend.call<List<SzkjUserImgRespAPPVO>> { repo.getUserImgList(it) }.single()
        val progress = Robolectric.buildActivity(CreationProgressActivity::class.java, progressIntent(photo)
            .putExtra(CreationProgressActivity.EXTRA_IS_USING_FACE_LIBRARY, true)
            .putExtra(CreationProgressActivity.EXTRA_FACE_ID, face.id.toString())).setup().get()
        // With a library face id, the result is that face's stored URL and not the local file.
        assertEquals(listOf(url), pollUntilStarted(progress).getStringArrayListExtra("result_images"))
    }

    /** 详情页 → 制作 → 选图换脸 → 轮询，返回打开结果页的 Intent */
    private fun makeFromDetail(id: String, title: String, photo: File): Intent {
        val detail = Robolectric.buildActivity(TemplateDetailActivity::class.java,
            Intent(app, TemplateDetailActivity::class.java).putExtra("template_id", id).putExtra("template_title", title)
        ).setup().get()
        TestBackend.await { detail.binding.tvInfo.text.isNotEmpty() }
        // Clicking make on the detail page starts VideoFaceSwapActivity. That intent is replayed
        // into a real activity to pick the photo and submit.
        detail.binding.btnMake.performClick()
        val swapIntent = shadowOf(detail).nextStartedActivity
        assertEquals(VideoFaceSwapActivity::class.java.name, swapIntent.component?.className)
        val resultIntent = pollUntilStarted(startCreationWith(swapIntent, photo))
        assertEquals(CreationResultActivity::class.java.name, resultIntent.component?.className)
        return resultIntent
    }

    /** 点保存，等到成功提示，返回写入相册的各条目的类型 */
    private fun saveToGallery(result: CreationResultActivity): List<String> {
        // One second of fake time lets the result screen finish its posted setup before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        result.binding.btnSave.performClick()
        TestBackend.await(10000) { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        return shadowOf(result.contentResolver).insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE) }
    }

    private fun startCreationWith(swapIntent: Intent, photo: File): CreationProgressActivity {
        val swap = Robolectric.buildActivity(VideoFaceSwapActivity::class.java, swapIntent).setup().get()
        val adapter = swap.binding.rvGallery.adapter as GalleryImageAdapter
        // The gallery is filled directly with the test file, and layOut then creates the view
        // holder that gets clicked.
        adapter.setData(listOf(Uri.fromFile(photo)))
        layOut(swap)
        swap.binding.rvGallery.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        swap.binding.btnChange.performClick()
        val intent = shadowOf(swap).nextStartedActivity
        assertEquals(CreationProgressActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(CreationProgressActivity::class.java, intent).setup().get()
    }

    /** 直接按 VideoFaceSwapActivity 的方式打开制作页（模板 101），等到提交成功、进度条出现并开始轮询 */
    private fun submitted(): CreationProgressActivity {
        // Builds the same extras VideoFaceSwapActivity would send for template 101 with a 400×400
        // photo, which the server accepts.
        val progress = Robolectric.buildActivity(CreationProgressActivity::class.java,
            progressIntent(TestImages.png(app.cacheDir, "face.png", 400, 400))).setup().get()
        TestBackend.await { progress.binding.progressContainer.visibility == View.VISIBLE }
        return progress
    }

    /**
     * The same file path is given as both the processing image URL and the local image path, with
     * a make time of 8 and the free-template flag set.
     */
    private fun progressIntent(photo: File) = Intent(app, CreationProgressActivity::class.java)
        .putExtra(CreationProgressActivity.EXTRA_TEMPLATE_ID, "101")
        .putExtra(CreationProgressActivity.EXTRA_TEMPLATE_TITLE, "清新日系")
        .putExtra(CreationProgressActivity.EXTRA_MAKE_TIME, 8L)
        .putExtra(CreationProgressActivity.EXTRA_IS_FREE_TEMPLATE, true)
        .putExtra(CreationProgressActivity.EXTRA_PROCESSING_IMAGE_URL, photo.absolutePath)
        .putExtra(CreationProgressActivity.EXTRA_LOCAL_IMAGE_PATH, photo.absolutePath)

    /** 推进假时钟让轮询继续，直到制作页打开下一个页面 */
    private fun pollUntilStarted(progress: CreationProgressActivity): Intent {
        var started: Intent? = null
        // Each pass moves the fake clock 1 s so the next scheduled poll can run, then checks for a
        // started activity. The loop gives up after 30 s of real time.
        TestBackend.await(30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            started = shadowOf(progress).nextStartedActivity
            started != null
        }
        return started!!
    }
}
