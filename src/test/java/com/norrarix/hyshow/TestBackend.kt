package com.norrarix.hyshow

import android.os.Looper
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.repository.PublicRepository
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/**
 * 测试用后端：在本进程内启动替身服务器，把应用的 HTTP 客户端指向它，登录测试用户，并推动主线程 Looper。
 */
object TestBackend {
    private var server: ApiServer? = null
    private var serverApp: Any? = null

    /** 每个测试（Robolectric 为每个测试新建 Application）得到一个从种子数据新起的服务器 */
    @Synchronized
    fun start(): ApiServer {
        val app = RuntimeEnvironment.getApplication()
        if (serverApp !== app) server?.stop().also { server = null }
        serverApp = app
        val s = server ?: ApiServer.start(0).also { server = it }
        PublicRepository.baseUrl = "http://127.0.0.1:${s.port()}/"
        return s
    }

    /** 走应用自己的路径登录：发验证码、从服务器日志取码、绑定手机号（token 存到应用读取的位置） */
    fun signIn(phone: String = "13800000000") {
        val s = start()
        val repo = PublicRepository()
        var sent: String? = null
        repo.sendVerificationCode(phone, listener { ok, err -> sent = if (ok == true) "ok" else err })
        await { sent != null }
        if (sent != "ok") fail("发送验证码失败: $sent")
        var bound: String? = null
        repo.bindPhoneNumber(phone, s.lastCode(phone), listener { ok, err -> bound = if (ok == true) "ok" else err })
        await { bound != null }
        if (bound != "ok") fail("绑定手机号失败: $bound")
    }

    fun await(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("等待超时 (${timeoutMs}ms)")
            Thread.sleep(10)
        }
    }

    private fun listener(done: (Boolean?, String) -> Unit) = object : BaseRepository.OnResponseListener<Boolean?> {
        override fun onSuccess(data: Boolean?) = done(data, "data=$data")
        override fun onError(code: Int, msg: String) = done(null, "code=$code, msg=$msg")
    }
}
