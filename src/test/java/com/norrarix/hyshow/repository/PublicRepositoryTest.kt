/*
 * Runs PublicRepository end to end against the in-process test server. The first test uploads a
 * generated photo, registers it as a face, submits a make request and polls both query forms until
 * success, then submits a video template by file. The second test drives each failure path and
 * expects it to reach onError with the server's code and message, including a points check and an
 * unreachable server. Each test starts its own server and signs in first. Requests complete
 * asynchronously, so every result is awaited through TestBackend.
 */
package com.norrarix.hyshow.repository

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.norrarix.hyshow.TestBackend
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.ErrorResponse
import com.norrarix.hyshow.model.SzkjMakeModuleRespAPPVO
import com.norrarix.hyshow.model.SzkjUserImgRespAPPVO
import com.norrarix.hyshow.utils.ImageUploadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import com.norrarix.hyshow.TestBackend.call

/** 上传 → 人脸库 → 制作 → 两种查询到成功；错误信封与传输失败走 onError */
@RunWith(RobolectricTestRunner::class)
class PublicRepositoryTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Built before start sets PublicRepository.baseUrl, so the tests rely on the URL being read
     * when each request is made rather than when the repository is created.
     */
    private val repo = PublicRepository()

    /**
     * Writes a black PNG of side x side pixels named after its size. TemporaryFolder.newFile
     * throws if the name already exists, so each call within one test needs a different size.
     */
    private fun photo(side: Int): File =
        tmp.newFile("face$side.png").also { ImageIO.write(BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", it) }

    /** 结果持有者：成功值或 "code|msg" */
    private class Box<T> : BaseRepository.OnResponseListener<T> {
        var value: T? = null
        var error: String? = null
        /**
         * done turns true on the first callback; a success carrying null would leave it false.
         */
        val done get() = value != null || error != null
        override fun onSuccess(data: T) { value = data }
        override fun onError(code: Int, msg: String) { error = "$code|$msg" }
    }

    @Test
    fun uploadFaceLibraryMakeAndQueryUntilSuccess() {
        TestBackend.start()
        TestBackend.signIn()
        val file = photo(400)
        var body: String? = null
        val steps = mutableListOf<Int>()
        // The upload callback reports the raw response body rather than a URL; the body is parsed
        // below.
        ImageUploadManager.uploadImage(RuntimeEnvironment.getApplication(), Uri.fromFile(file), "face",
            object : ImageUploadManager.UploadCallback {
                override fun onSuccess(imageUrl: String) { body = imageUrl }
                override fun onProgress(progress: Int) { steps.add(progress) }
                override fun onFailure(error: String) { body = "failure: $error" }
            })
        TestBackend.await { body != null }
        // The body is a response envelope whose data holds the stored image URL.
        val url = ErrorResponse.fromJson(body!!)!!.data as String
        assertTrue(url, url.startsWith("http") && url.endsWith(".png"))
        // Progress must end at exactly 100, whatever steps came before.
        assertEquals(100, steps.last())

        assertEquals(true, call<Boolean> { repo.addUserImg(url, url, it) })
        // single fails if the list has no entry or more than one entry with this URL, so the face
        // must appear exactly once.
        val face = call<List<SzkjUserImgRespAPPVO>> { repo.getUserImgList(it) }.single { it.url == url }

        var submitted: SzkjMakeModuleRespAPPVO? = null
        // Submits template 101 with serverType 1 and the new face's id. onError throws, so a
        // failed submit surfaces instead of leaving await to time out.
        repo.makeModuleWithImgIds(101L, 1, listOf(face.id!!), object : OperationCallback<SzkjMakeModuleRespAPPVO> {
            override fun onSuccess(data: SzkjMakeModuleRespAPPVO) { submitted = data }
            override fun onError(error: String) = throw AssertionError(error)
        })
        TestBackend.await { submitted != null }
        val id = submitted!!.makeRequestId!!
        // On submit, result echoes makeRequestId.
        assertEquals(id, submitted!!.result)

        // 单对象查询：处理中（0/1/4）若干次后成功（3），结果为上传的照片
        var result = call<SzkjMakeModuleRespAPPVO> { repo.queryMakeModule(id, it) }
        // The first query must still report processing. Up to five more queries then have to reach
        // success, so the server must finish within six polls.
        assertTrue(result.isProcessing())
        repeat(5) { if (!result.isSuccess()) result = call { repo.queryMakeModule(id, it) } }
        assertTrue(result.isSuccess())
        assertEquals(url, result.result)

        // 列表查询（另一编码）：1 = 成功
        var listed: List<SzkjMakeModuleRespAPPVO>? = null
        // The same method name with a list-typed RepositoryCallback takes the list form, where
        // status 1 means success.
        repo.queryMakeModule(id, object : RepositoryCallback<List<SzkjMakeModuleRespAPPVO>> {
            override fun onSuccess(data: List<SzkjMakeModuleRespAPPVO>) { listed = data }
            override fun onError(error: String) = throw AssertionError(error)
        })
        TestBackend.await { listed != null }
        assertEquals(1, listed!!.first().status)

        // 视频模板用文件提交：结果是模板自己的 .mp4
        var videoId: String? = null
        repo.makeFileModule(moduleId = 201L, serverType = 2, text = "", filePath = file.path,
            callback = object : OperationCallback<SzkjMakeModuleRespAPPVO> {
                override fun onSuccess(data: SzkjMakeModuleRespAPPVO) { videoId = data.makeRequestId }
                override fun onError(error: String) = throw AssertionError(error)
            })
        TestBackend.await { videoId != null }
        // Queries exactly three times without checking status, so the video result must be ready
        // by the third poll.
        repeat(3) { result = call { repo.queryMakeModule(videoId!!, it) } }
        assertTrue(result.result!!.endsWith(".mp4"))
    }

    @Test
    fun errorsReachOnErrorWithServerCodeAndMessage() {
        val server = TestBackend.start()
        // A separate phone number, and also the account that is granted points below.
        TestBackend.signIn("13800000009")
        // 照片过小：服务器信封 1008007001，消息含“未检测到人脸”
        val box = Box<SzkjMakeModuleRespAPPVO>()
        // The same rejection is checked through two callback styles: Box records code and message,
        // while the OperationCallback receives only the message.
        repo.makeFileModule(101L, 1, "", photo(100).path, box)
        var opError: String? = null
        repo.makeFileModule(moduleId = 101L, serverType = 1, text = "", filePath = photo(120).path,
            callback = object : OperationCallback<SzkjMakeModuleRespAPPVO> {
                override fun onSuccess(data: SzkjMakeModuleRespAPPVO) = throw AssertionError("success")
                override fun onError(error: String) { opError = error }
            })
        // 本地文件不存在：不同步抛出，经回调报告
        val missing = Box<SzkjMakeModuleRespAPPVO>()
        // A nonexistent local file; the -1 code shows the failure is reported locally rather than
        // through a server envelope.
        repo.makeFileModule(101L, 1, "", File(tmp.root, "none.jpg").path, missing)
        // All three requests are in flight at once and are waited for together.
        TestBackend.await { box.done && opError != null && missing.done }
        assertTrue(box.error!!, box.error!!.startsWith("1008007001|") && box.error!!.contains("未检测到人脸"))
        assertTrue(opError!!.contains("未检测到人脸"))
        assertTrue(missing.error!!.startsWith("-1|"))

        // 积分模板：积分不足时报错，获得积分后扣除；未知模板报服务器消息
        val costly = Box<SzkjMakeModuleRespAPPVO>()
        repo.makeFileModule(102L, 1, "", photo(300).path, costly)
        val unknown = Box<com.norrarix.hyshow.model.SzkjModuleRespAPPVO>()
        repo.getModuleById(999L, unknown)
        TestBackend.await { costly.done && unknown.done }
        assertTrue(costly.error!!, costly.error!!.startsWith("1008002001|积分不足"))
        assertTrue(unknown.error!!, unknown.error!!.contains("未找到指定的模板或合集"))
        // 25 points are granted, and after the successful make below the balance is 5. Template
        // 102 therefore costs 20 points, more than the balance that failed above.
        server.grantPoints("13800000009", 25)
        // Uses size 301 because face300.png already exists in the temp folder.
        call<SzkjMakeModuleRespAPPVO> { repo.makeFileModule(102L, 1, "", photo(301).path, it) }
        assertEquals(5, call<com.norrarix.hyshow.model.SzkjUserRespAPPVO> { repo.getUserInfo(it) }.points)

        // 服务器不可达：-1 与“网络连接失败”
        val base = PublicRepository.baseUrl
        // Points at port 1 on localhost, where no server is expected to be listening, to get a
        // connection failure.
        PublicRepository.baseUrl = "http://127.0.0.1:1/"
        val down = Box<Boolean?>()
        repo.sendVerificationCode("13800000000", down)
        TestBackend.await { down.done }
        // Restored before asserting, so a failed assertion cannot leave the base URL pointing at
        // the dead port.
        PublicRepository.baseUrl = base
        assertTrue(down.error!!, down.error!!.startsWith("-1|网络连接失败"))
    }
}
