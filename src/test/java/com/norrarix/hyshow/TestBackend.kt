/*
 * Shared helper for Robolectric tests that run the app's repositories against an in-process
 * ApiServer. start keeps one server per Application and points PublicRepository.baseUrl at it.
 * signIn, call and await build on that server, and await idles the main Looper so callbacks posted
 * there can run while the test thread waits. layOut and pullDownFromFirstItem drive views by hand
 * for list tests.
 */
package com.norrarix.hyshow

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
    /**
     * serverApp records which Application the current server was started for; start compares it by
     * identity.
     */
    private var server: ApiServer? = null
    private var serverApp: Any? = null

    /** 每个测试（Robolectric 为每个测试新建 Application）得到一个从种子数据新起的服务器 */
    @Synchronized
    fun start(): ApiServer {
        val app = RuntimeEnvironment.getApplication()
        // A different Application means a new test, so the old server is stopped and dropped. The
        // also block sets server to null even when there was no server. Within one test, repeated
        // calls reuse the same server and port.
        if (serverApp !== app) server?.stop().also { server = null }
        serverApp = app
        // Port 0 lets the system pick a free port, which is read back with port().
        val s = server ?: ApiServer.start(0).also { server = it }
        PublicRepository.baseUrl = "http://127.0.0.1:${s.port()}/"
        return s
    }

    /** 走应用自己的路径登录：发验证码、从服务器日志取码、绑定手机号（token 存到应用读取的位置） */
    fun signIn(phone: String = "13800000000") {
        val s = start()
        val repo = PublicRepository()
        // Relies on the server recording the code it sent, which lastCode reads back for the same
        // phone. Any result other than true, including null, fails the test.
        if (call<Boolean?> { repo.sendVerificationCode(phone, it) } != true) fail("发送验证码失败")
        if (call<Boolean?> { repo.bindPhoneNumber(phone, s.lastCode(phone), it) } != true) fail("绑定手机号失败")
    }

    /** 调用一个仓库方法并等到回调：返回成功的数据，出错时以 "code msg" 失败 */
    fun <T> call(block: (BaseRepository.OnResponseListener<T>) -> Unit): T {
        // Works whether the repository calls back synchronously inside block or later on the main
        // thread, because await idles the Looper and then checks result.
        var result: Result<T>? = null
        block(object : BaseRepository.OnResponseListener<T> {
            override fun onSuccess(data: T) { result = Result.success(data) }
            override fun onError(code: Int, msg: String) { result = Result.failure(AssertionError("$code $msg")) }
        })
        await { result != null }
        // On error this throws the AssertionError built from code and message, e.g. onError(-1,
        // "x") gives "-1 x".
        return result!!.getOrThrow()
    }

    /** 按 1080x1920 测量并布局整个窗口，再跑完主线程上到期的任务 */
    fun layOut(activity: Activity) {
        val root = activity.window.decorView
        // EXACTLY specs force the decor view to 1080x1920 px regardless of what its children ask
        // for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 手指按在第一个条目上（条目接到 DOWN），向下拉 400px 后松手 */
    fun pullDownFromFirstItem(list: RecyclerView) {
        // Requires position 0 to have a laid-out view holder, so the list must already be laid
        // out, for example through layOut; otherwise !! throws.
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        val x = item.left + item.width / 2f
        var y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        // Every event shares the DOWN time as downTime, uses the current uptime as eventTime, and
        // reads y when sent, so each MOVE lands lower than the last.
        fun send(action: Int) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        send(MotionEvent.ACTION_DOWN)
        // Ten moves of 40px leave y 400px below the item centre before UP.
        repeat(10) { y += 40f; send(MotionEvent.ACTION_MOVE) }
        send(MotionEvent.ACTION_UP)
    }

    /**
     * Polls: idle runs everything due on the main Looper, then the condition is checked, and the
     * 10 ms sleep gives background threads such as HTTP calls time to finish. The timeout is
     * wall-clock, so the default allows about 5 s of real time.
     */
    fun await(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("等待超时 (${timeoutMs}ms)")
            Thread.sleep(10)
        }
    }
}
