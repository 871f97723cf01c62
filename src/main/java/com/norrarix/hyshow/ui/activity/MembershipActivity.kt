/*
 * Sells goods of one type (goodsType, 2 here). It loads the goods list into options, shows them in
 * a horizontal adapter and preselects the item matching the goods_id extra. Paying opens a
 * subscription dialog whose main button creates an order and passes the returned order string to
 * AlipayUtil inside payScope. Success refreshes user info and closes the page; cancel shows a
 * toast. Any failure reopens the dialog in error form, and its main button retries with the same
 * option. A main-thread Handler scrolls the marquee continuously, and both it and payScope are
 * torn down in onDestroy; subclasses change the goods type and header.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvodex.xjps.R
import com.zenvodex.xjps.databinding.ActivityMembershipBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjUserRespAPPVO
import com.norrarix.hyshow.payment.AlipayUtil
import com.norrarix.hyshow.payment.PaymentCallback
import com.norrarix.hyshow.repository.GoodsItem
import com.norrarix.hyshow.repository.PayOrder
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.HorizontalMembershipAdapter
import com.norrarix.hyshow.ui.adapter.MarqueeAdapter
import com.norrarix.hyshow.ui.dialog.CommonPopupDialog
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.LoadingDialogUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.UserInfoManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 会员购买页：选择商品，同意订阅协议后下单并调起支付宝；支付失败弹出错误弹窗。
 * 权益只由服务器在收到支付结果后发放，本页支付成功后只刷新用户信息。
 * 可带 trigger_type、goods_id、template_id（付费弹窗触发时），goods_id 对应的商品默认选中。
 */
open class MembershipActivity : BaseActivity<ActivityMembershipBinding>() {

    /**
     * One selectable product as shown in the list. price already carries the yuan sign, and
     * goodsId is the value sent to createOrder.
     */
    data class MembershipOption(
        val type: String,
        val price: String,
        val priceDetail: String = "",
        val specialNote: String = "",
        val isPopular: Boolean = false,
        val points: Int = 0,
        val goodsId: Long = 0L
    )

    /** 商品类型：1=积分包，2=会员 */
    protected open val goodsType = 2

    private val publicRepository = PublicRepository()
    /**
     * The same list instance is held by optionAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val options = ArrayList<MembershipOption>()
    private val optionAdapter = HorizontalMembershipAdapter(options)
    /**
     * Payment coroutines run on the main dispatcher; cancelling this scope in onDestroy stops one
     * still in flight.
     */
    private val payScope = MainScope()
    private val marqueeHandler = Handler(Looper.getMainLooper())
    /**
     * Runs every 30 ms on the main looper and moves the marquee 2 px each time, about 66 px per
     * second. It reposts itself, so it keeps going until onDestroy removes it.
     */
    private val marqueeStep = object : Runnable {
        override fun run() {
            // 滚到末尾后回到开头，循环滚动
            if (binding.rvMarquee.canScrollHorizontally(1)) {
                binding.rvMarquee.scrollBy(2, 0)
            } else {
                // When the list cannot scroll further right it jumps back to the first item and
                // the loop starts over.
                binding.rvMarquee.scrollToPosition(0)
            }
            marqueeHandler.postDelayed(this, 30)
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): ActivityMembershipBinding =
        ActivityMembershipBinding.inflate(inflater)

    override fun initView() {
        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
        setupHeader()
        binding.rvOptions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvOptions.adapter = optionAdapter
        // Paying always goes through the subscription dialog first.
        ClickUtils.setOnClickListener(binding.btnPay) { showSubscriptionDialog() }
        loadGoods()
    }

    protected open fun setupHeader() {
        binding.tvTitle.setText(R.string.account_membership_title)
        binding.btnPay.setText(R.string.account_pay_membership)
        // The status shows the cached membership state at the time the page opens; it is not
        // updated here after payment, because a successful payment closes the page.
        binding.tvStatus.text = if (UserInfoManager.getInstance().isActiveMember()) "会员已开通" else "当前未开通会员"
        binding.rvMarquee.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvMarquee.adapter = MarqueeAdapter(resources.getStringArray(R.array.account_marquee).toList())
        // The marquee starts here, so a subclass that overrides setupHeader without posting it
        // never runs the loop.
        marqueeHandler.post(marqueeStep)
    }

    private fun loadGoods() {
        publicRepository.getGoodsList(goodsType, object : BaseRepository.OnResponseListener<List<GoodsItem>> {
            override fun onSuccess(data: List<GoodsItem>?) {
                // Clearing first makes a repeated call replace the list instead of appending to
                // it; null data gives an empty list.
                options.clear()
                data.orEmpty().forEach {
                    options.add(MembershipOption(
                        type = it.name ?: "",
                        price = "¥${it.price ?: ""}",
                        priceDetail = it.describe ?: "",
                        isPopular = it.hot == 1,
                        points = if (goodsType == 2) it.points ?: 0 else 0,
                        goodsId = it.id ?: 0L
                    ))
                }
                optionAdapter.notifyDataSetChanged()
                // goods_id arrives as a string, and a missing or non-numeric value becomes null.
                // Null never equals a Long goodsId, so indexOfFirst returns -1 and the adapter's
                // default selection stays. For "12", the option with goodsId 12 is selected.
                val goodsId = intent.getStringExtra("goods_id")?.toLongOrNull()
                val index = options.indexOfFirst { it.goodsId == goodsId }
                if (index >= 0) optionAdapter.setSelectedPosition(index)
            }

            override fun onError(code: Int, msg: String) {
                ToastUtil.show(this@MembershipActivity, "加载商品失败: $msg")
            }
        })
    }

    private fun showSubscriptionDialog() {
        // getSelectedOption may return null, in which case the tap is ignored.
        optionAdapter.getSelectedOption()?.let { showPayDialog(CommonPopupDialog.DialogType.SUBSCRIPTION, it) }
    }

    /** 订阅确认（付款前）与支付失败（重试）弹窗：主按钮发起支付；条款链接只在订阅弹窗中显示 */
    private fun showPayDialog(type: CommonPopupDialog.DialogType, option: MembershipOption) {
        val dialog = CommonPopupDialog(this, type)
        dialog.setOnDialogClickListener(object : CommonPopupDialog.OnDialogClickListener {
            override fun onCloseClick() {}

            override fun onMainActionClick() {
                // The dialog closes before the order request starts; a later failure opens a new
                // dialog.
                dialog.dismiss()
                pay(option)
            }

            // All three term links open the same agreement page.
            override fun onUserTermsClick() = openAgreement()

            override fun onSubscriptionTermsClick() = openAgreement()

            override fun onMembershipServiceTermsClick() = openAgreement()
        })
        dialog.show()
    }

    private fun openAgreement() {
        startActivity(Intent(this, UserAgreementActivity::class.java))
    }

    private fun pay(option: MembershipOption) {
        LoadingDialogUtils.show(this, "正在创建订单...")
        // Every attempt, including retries from the error dialog, creates a new order for
        // option.goodsId.
        publicRepository.createOrder(option.goodsId, object : BaseRepository.OnResponseListener<PayOrder> {
            override fun onSuccess(data: PayOrder?) {
                LoadingDialogUtils.dismiss()
                val orderString = data?.orderString
                // A successful response whose order string is missing or empty is handled as a
                // payment failure.
                if (orderString.isNullOrEmpty()) {
                    showPayError(option, "订单为空")
                    return
                }
                LogUtils.d(TAG, "订单已创建: ${data?.orderNo}，调起支付宝")
                // payWithOrderString runs inside payScope, so it is cancelled along with the
                // scope.
                payScope.launch {
                    AlipayUtil.payWithOrderString(this@MembershipActivity, orderString, object : PaymentCallback {
                        override fun onSuccess(result: String) = onPaid()

                        override fun onCancel() = ToastUtil.show(this@MembershipActivity, "已取消支付")

                        // The error dialog is built with the same option, so its main button
                        // repeats pay for the same product.
                        override fun onFailure(code: String, message: String) = showPayError(option, "$code $message")
                    })
                }
            }

            override fun onError(code: Int, msg: String) {
                LoadingDialogUtils.dismiss()
                showPayError(option, msg)
            }
        })
    }

    private fun showPayError(option: MembershipOption, reason: String) {
        LogUtils.e(TAG, "支付失败: $reason")
        // No dialog is shown once the activity is finishing or destroyed; the reason has already
        // been logged.
        if (isFinishing || isDestroyed) return
        showPayDialog(CommonPopupDialog.DialogType.ERROR, option)
    }

    /** 支付宝返回已支付：权益以服务器为准，刷新用户信息后关闭 */
    private fun onPaid() {
        // Membership or points are read back from the server instead of being set locally. The
        // page closes either way, but only a successful refresh sets RESULT_OK.
        UserInfoManager.getInstance().getUserInfo(object : UserInfoManager.UserInfoCallback {
            override fun onSuccess(userInfo: SzkjUserRespAPPVO) {
                ToastUtil.show(this@MembershipActivity, "支付成功")
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(code: Int, msg: String) {
                ToastUtil.show(this@MembershipActivity, "支付成功，刷新用户信息失败: $msg")
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Callbacks are removed before super.onDestroy, so the marquee Runnable stops touching the
        // binding.
        marqueeHandler.removeCallbacksAndMessages(null)
        payScope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MembershipActivity"
    }
}
