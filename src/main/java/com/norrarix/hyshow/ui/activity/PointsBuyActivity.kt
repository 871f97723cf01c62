/*
 * Reuses the membership purchase flow for points packs by switching goodsType to 1 and replacing
 * the header; the marquee is hidden and never started.
 */
package com.norrarix.hyshow.ui.activity

import android.view.View
import com.zenvodex.xjps.R

/**
 * 积分购买页：与会员页同样的下单与支付流程，商品为积分包。
 * extra "points"（Int）为当前积分余额。
 */
class PointsBuyActivity : MembershipActivity() {

    override val goodsType = 1

    override fun setupHeader() {
        binding.tvTitle.setText(R.string.account_points_title)
        binding.btnPay.setText(R.string.account_pay_points)
        binding.tvStatus.text = "当前积分：${intent.getIntExtra("points", 0)}"
        binding.rvMarquee.visibility = View.GONE
    }
}
