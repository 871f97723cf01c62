/*
 * Robolectric tests of sign-in binding and the account screens, run against a local ApiServer that
 * each test starts fresh. bindWithServerCode drives the real binding flow: request a code, read it
 * back from the server, tick the agreement, and bind. The tests then check where the app routes
 * next. The other tests cover the works list paging, the profile and delete-account dialog, and
 * the membership purchase and pay-pop triggers. The pay-pop and user-info state lives in
 * getInstance() singletons and the Const flag, so tests reset or restore that state themselves.
 */
package com.norrarix.hyshow.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.norrarix.hyshow.TestBackend
import com.norrarix.hyshow.base.MainActivity
import com.norrarix.hyshow.common.Const
import com.norrarix.hyshow.model.SzkjGoodsPayPopRespMapVO
import com.norrarix.hyshow.model.SzkjGoodsPayPopRespVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.LogoutDataAdapter
import com.norrarix.hyshow.ui.dialog.CommonPopupDialog
import com.norrarix.hyshow.utils.PayPopManager
import com.norrarix.hyshow.utils.PayPopTriggerManager
import com.norrarix.hyshow.utils.SharedPreferencesManager
import com.norrarix.hyshow.utils.UserInfoManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The test application context from Robolectric.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        server.setViewType(1)
        // Const.isFree is process-wide and bindRoutesByViewType expects it to flip to true on view
        // type 0, so every test starts it at false.
        Const.isFree = false
    }

    /**
     * Opens the binding screen with the phone field already filled; the empty string is used to
     * test validation.
     */
    private fun launchBinding(phone: String): PhoneBindingActivity {
        val activity = Robolectric.buildActivity(PhoneBindingActivity::class.java).setup().get()
        activity.binding.etPhoneNumber.setText(phone)
        return activity
    }

    /** 发送验证码（倒计时开始）、勾选协议、用服务器下发的验证码绑定；afterBind 在回复交给主线程之前运行 */
    private fun bindWithServerCode(activity: PhoneBindingActivity, phone: String, afterBind: () -> Unit = {}): Intent? {
        activity.binding.tvSendCode.performClick()
        // Both conditions are needed: the server has issued a code for this phone, and the send
        // button is disabled because its countdown has started.
        TestBackend.await { server.lastCode(phone) != null && !activity.binding.tvSendCode.isEnabled }
        // Two seconds of fake time let the countdown update the label, so its suffix can be
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.binding.tvSendCode.text.toString().endsWith("s后重发"))
        activity.binding.etVerificationCode.setText(server.lastCode(phone))
        activity.binding.llAgreement.performClick()
        activity.binding.btnBind.performClick()
        // afterBind runs on the test thread right after the bind click, while the server reply is
        // still in flight.
        afterBind()
        TestBackend.await { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun bindRoutesByViewType() {
        // Binding with view type 0 routes to VestEightActivity and sets Const.isFree. Switching
        // back to 1 routes to MainActivity and clears it, so the route follows the server value on
        // every bind.
        server.setViewType(0)
        val audit = bindWithServerCode(launchBinding("13900000010"), "13900000010")
        assertEquals(VestEightActivity::class.java.name, audit?.component?.className)
        assertTrue(Const.isFree)

        server.setViewType(1)
        val normal = bindWithServerCode(launchBinding("13900000011"), "13900000011")
        assertEquals(MainActivity::class.java.name, normal?.component?.className)
        assertFalse(Const.isFree)
    }

    @Test
    fun bindRefusedWithoutAgreementOrWithWrongCode() {
        val phone = "13900000012"
        val activity = launchBinding(phone)
        activity.binding.tvSendCode.performClick()
        TestBackend.await { server.lastCode(phone) != null }
        val right = server.lastCode(phone)
        activity.binding.etVerificationCode.setText(right)
        activity.binding.btnBind.performClick()
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())

        activity.binding.llAgreement.performClick()
        // Picks a code guaranteed to differ from the issued one: "111111" if the server happened
        // to send "000000", otherwise "000000".
        activity.binding.etVerificationCode.setText(if (right == "000000") "111111" else "000000")
        activity.binding.btnBind.performClick()
        TestBackend.await { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        // A rejected code leaves the user on the binding screen with nothing started.
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** 绑定成功、刷新资料失败（服务器已断开）：仍走审核检查（失败时默认首页），不停在绑定页 */
    @Test
    fun bindContinuesWhenProfileRefreshFails() {
        val next = bindWithServerCode(launchBinding("13900000017"), "13900000017") {
            // 绑定已成功（token 已存）时断开服务器
            repeat(500) { if (SharedPreferencesManager.getInstance().getString(PublicRepository.KEY_TOKEN, "").isEmpty()) Thread.sleep(10) }
            server.stop()
        }
        // Even with the refresh failing, the flow falls through to the home screen instead of
        // staying on binding.
        assertEquals(MainActivity::class.java.name, next?.component?.className)
    }

    @Test
    fun phoneNumberRule() {
        val activity = launchBinding("")
        activity.binding.tvSendCode.performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        // One number with a wrong prefix and one too short; both must be refused by the send-code
        // button and by the bind button.
        for (bad in listOf("12345678901", "1380000000")) {
            activity.binding.etPhoneNumber.setText(bad)
            activity.binding.tvSendCode.performClick()
            // The first argument is the failure message, so a failing case names the number that
            // slipped through.
            assertEquals(bad, "请输入正确的手机号", ShadowToast.getTextOfLatestToast())
            activity.binding.btnBind.performClick()
            assertEquals(bad, "请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        }
        // Invalid input never starts the countdown.
        assertTrue(activity.binding.tvSendCode.isEnabled)
    }

    @Test
    fun policyPagesOpenFromBindingScreen() {
        val activity = launchBinding("")
        val text = activity.binding.tvAgreement.text as android.text.Spanned
        val spans = text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java)
        // The spans are sorted by their start offset so the opened intents follow the order of the
        // links in the text: privacy policy first, user agreement second.
        val opened = spans.sortedBy { text.getSpanStart(it) }.map {
            it.onClick(activity.binding.tvAgreement)
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(listOf(PrivacyPolicyActivity::class.java.name, UserAgreementActivity::class.java.name),
            opened.map { it.component?.className })
        val agreement = opened[1]
        val page = Robolectric.buildActivity(UserAgreementActivity::class.java, agreement).setup().get()
        assertEquals("用户协议", page.binding.tvTitle.text.toString())
        assertTrue(page.binding.tvContent.text.isNotEmpty())
    }

    @Test
    fun worksListRefreshLoadMoreAndNoMoreHint() {
        val phone = "13900000013"
        TestBackend.signIn(phone)
        // 21 works make page 1 hold 20 items and page 2 hold one. A third load-more then returns
        // nothing and shows the no-more toast.
        repeat(21) { server.addWork(phone, 101L) }
        val activity = Robolectric.buildActivity(WorksCollectionActivity::class.java).setup().get()
        val list = activity.binding.recyclerView
        TestBackend.await { list.adapter!!.itemCount == 20 }
        assertEquals(View.GONE, activity.binding.emptyView.visibility)

        idle()
        list.scrollBy(0, 100000)
        TestBackend.await { list.adapter!!.itemCount == 21 }
        idle()
        list.scrollBy(0, 100000)
        TestBackend.await { ShadowToast.getTextOfLatestToast() == "没有更多作品了" }
        assertEquals(21, list.adapter!!.itemCount)

        list.scrollToPosition(0)
        idle()
        TestBackend.pullDownFromFirstItem(list)
        // Pull-to-refresh reloads only page 1, dropping the count back from 21 to 20.
        TestBackend.await { list.adapter!!.itemCount == 20 }

        // 作品打开结果页
        idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(CreationResultActivity::class.java.name, result.component?.className)
        // The work's images are passed as "result_images" and must be non-empty.
        assertTrue(result.getStringArrayListExtra("result_images")!!.isNotEmpty())
    }

    @Test
    fun profileShowsServersUser() {
        val phone = "13900000014"
        TestBackend.signIn(phone)
        server.grantPoints(phone, 50)
        server.setMember(phone, true)
        val activity = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        // The points label appears only after the asynchronous profile load, so it is awaited;
        // phone and VIP labels are read afterwards.
        TestBackend.await { activity.binding.tvPoints.text.toString() == "积分：50" }
        assertEquals(phone, activity.binding.tvPhone.text.toString())
        assertTrue(activity.binding.tvVipState.text.startsWith("会员：有效期至"))

        // 注销提示：四项数据；改为竖排后各行换用竖排布局
        activity.binding.tvDeleteAccount.performClick()
        // The delete-account dialog's custom view holds the data-row RecyclerView as its first
        // child; it lists four rows.
        val rows = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as RecyclerView
        idle()
        assertEquals(4, rows.childCount)
        assertEquals(LinearLayout.VERTICAL, (rows.getChildAt(0) as LinearLayout).orientation)
        (rows.adapter as LogoutDataAdapter).isVerticalLayout = true
        idle()
        assertEquals(LinearLayout.HORIZONTAL, (rows.getChildAt(0) as LinearLayout).orientation)
    }

    /** 首页 VIP 按钮 → 会员页（"me"）→ 支付宝未支付 → 出错弹窗可关闭；回到首页按配置显示挽留弹窗 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun membershipPurchaseReachesAlipayAndEndsUnpaid() {
        val phone = "13900000015"
        TestBackend.signIn(phone)
        // PhoneBindingActivity 保存的付费弹窗配置，"me" 位置改为挽留
        val config = TestBackend.call<SzkjGoodsPayPopRespMapVO> { PublicRepository().getPayPopList(it) }
        // Map plus replaces the "me" entry, so only that pop gets retention = 1 while the other
        // pops keep their server values.
        PayPopManager.getInstance().savePayPopData(config.copy(pops = config.pops!! + ("me" to config.pops!!["me"]!!.copy(retention = 1))))
        UserInfoManager.getInstance().clear()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        home.get().findViewById<View>(R.id.homeVipImg).performClick()
        val intent = shadowOf(home.get()).nextStartedActivity
        assertEquals(MembershipActivity::class.java.name, intent.component?.className)
        // The home screen is paused while the membership screen runs; its later resume is where
        // the retention dialog is expected.
        home.pause()

        // Clearing the log buffer leaves only the membership screen's tracker and Alipay output
        // for the checks.
        ShadowLog.clear()
        val membership = Robolectric.buildActivity(MembershipActivity::class.java, intent).setup()
        val activity = membership.get()
        TestBackend.await { activity.binding.rvOptions.adapter!!.itemCount == 3 }
        activity.binding.btnPay.performClick()
        val agree = ShadowDialog.getLatestDialog() as CommonPopupDialog
        assertEquals("请同意并阅读", agree.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Agreeing in the popup starts the payment, which also logs a "pay_page" event with the
        // trigger page and goods id.
        agree.findViewById<View>(R.id.btnMainAction).performClick()
        // 埋点带上触发位置与商品 id，SDK 调用正常返回
        val events = ShadowLog.getLogsForTag("UmengEventTracker")
        val payPage = events.first { it.msg.startsWith("pay_page") }.msg
        assertTrue(payPage, payPage.contains("page=pop_agree_me") && payPage.contains("goods_id=2002"))
        assertTrue(events.none { it.type == Log.ERROR })

        // The Alipay round trip can be slow under Robolectric, hence the 60 s wait for the retry
        // dialog.
        TestBackend.await(60000) { errorDialog() != null }
        val error = errorDialog()!!
        assertEquals("糟糕,出错了", error.findViewById<TextView>(R.id.tvTitle).text.toString())
        val alipay = ShadowLog.getLogsForTag("AlipayUtil").joinToString { it.msg }
        // The Alipay log must contain resultStatus=5000, which the test's own description names as
        // the unpaid outcome.
        assertTrue(alipay, alipay.contains("resultStatus=5000"))
        assertFalse(activity.isFinishing)
        // 关闭图标在白色卡片上看得见（深色），点它关闭弹窗
        val close = error.findViewById<ImageView>(R.id.ivClose)
        // The close icon is drawn onto a white 48×48 bitmap. A red channel below 160 at the centre
        // pixel shows the icon is dark; an invisible white icon would read 255 and fail.
        val icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        close.drawable.setBounds(0, 0, 48, 48)
        close.drawable.draw(Canvas(icon))
        assertTrue(Color.red(icon.getPixel(24, 24)) < 160)
        close.performClick()
        assertFalse(error.isShowing)

        activity.finish()
        membership.pause().stop().destroy()
        // After the membership screen is destroyed, resuming home shows an AlertDialog titled with
        // the "me" pop's title.
        home.resume()
        val retention = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(retention.isShowing)
        assertEquals(config.pops!!["me"]!!.title, retention.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        var points: Int? = null
        var member = true
        // The user info is read back through the callback API, which runs asynchronously; both
        // values start at states the assertions would reject, so a missing callback fails the
        // test.
        UserInfoManager.getInstance().getUserInfo(object : UserInfoManager.UserInfoCallback {
            override fun onSuccess(userInfo: com.norrarix.hyshow.model.SzkjUserRespAPPVO) {
                points = userInfo.points
                member = userInfo.memberStatus == 1
            }
            override fun onError(code: Int, msg: String) {}
        })
        TestBackend.await { points != null }
        assertEquals(0, points)
        assertFalse(member)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Picks the most recent CommonPopupDialog that is still showing and whose main button reads
     * "再试一次". The text check tells the error dialog apart from the agreement popup, which is the
     * same class.
     */
    private fun errorDialog(): CommonPopupDialog? = ShadowDialog.getShownDialogs()
        .filterIsInstance<CommonPopupDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.btnMainAction).text == "再试一次" }

    @Test
    fun payPopHardGateAndAuditSkip() {
        TestBackend.signIn("13900000016")
        val config = TestBackend.call<SzkjGoodsPayPopRespMapVO> { PublicRepository().getPayPopList(it) }
        PayPopManager.getInstance().savePayPopData(config)
        UserInfoManager.getInstance().clear()

        val host: Activity = Robolectric.buildActivity(ComponentSelectorActivity::class.java).setup().get()
        // Both result lambdas write into one list, so the order and count of callbacks can be
        // checked together.
        val results = ArrayList<SzkjGoodsPayPopRespVO?>()
        // For the "before" trigger this setup opens the membership page, tagged with the trigger
        // type, instead of calling back right away.
        PayPopTriggerManager.triggerPayPop(host, "before", { results.add(it) }, true, false, { results.add(it) })
        val membership = shadowOf(host).nextStartedActivity
        assertEquals(MembershipActivity::class.java.name, membership.component?.className)
        assertEquals("before", membership.getStringExtra("trigger_type"))
        assertTrue(results.isEmpty())

        // 会员页关闭后回到宿主：未购买，挽留弹窗关闭后带回硬卡配置
        PayPopTriggerManager.checkPendingDialogAfterMembershipClosed(host)
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals(1, results.size)
        assertEquals(1, results[0]!!.necessarily)
        // A second call after the pending dialog was handled adds nothing, so the pending state is
        // consumed once.
        PayPopTriggerManager.checkPendingDialogAfterMembershipClosed(host)
        assertEquals(1, results.size)

        // 审核模式不弹
        PayPopManager.getInstance().savePayPopData(config.copy(viewType = 0))
        PayPopTriggerManager.triggerPayPop(host, "before", { results.add(it) }, true)
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals(listOf(1, null), results.map { it?.necessarily })
        // PayPopManager is a singleton, so the unmodified config is saved back for any test that
        // follows.
        PayPopManager.getInstance().savePayPopData(config)
    }
}
