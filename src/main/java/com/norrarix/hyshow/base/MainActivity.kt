/*
 * The single-fragment home screen. It adds VideoBFragment on first creation. In onResume it
 * finishes any pending pay popup. In onRestart it tells the fragment to reload the points balance.
 */
package com.norrarix.hyshow.base

import android.view.LayoutInflater
import com.zenvodex.xjps.databinding.ActivityMainBinding
import com.norrarix.hyshow.ui.fragment.VideoBFragment
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.PayPopTriggerManager

/**
 * 付费版首页：承载 VideoBFragment
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun getViewBinding(inflater: LayoutInflater): ActivityMainBinding {
        return ActivityMainBinding.inflate(inflater)
    }

    override fun initView() {
        // A recreated activity gets its fragment back from the FragmentManager.
        if (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) == null) {
            supportFragmentManager.beginTransaction()
                .add(binding.fragmentContainer.id, VideoBFragment.newInstance(0L))
                .commit()
            LogUtils.d("MainActivity", "添加首页VideoBFragment")
        }
    }

    override fun onResume() {
        super.onResume()
        // 从首页 VIP 按钮打开的会员页返回：完成该付费弹窗（未开通时按配置显示挽留弹窗）
        PayPopTriggerManager.checkPendingDialogAfterMembershipClosed(this)
    }

    /**
     * onRestart runs only when the activity comes back from the stopped state, never on first
     * launch, so points are refreshed only after another screen was shown on top. The safe cast
     * makes this a no-op if the container holds no VideoBFragment.
     */
    override fun onRestart() {
        super.onRestart()
        // 从积分购买/会员页返回时刷新积分
        (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as? VideoBFragment)?.refreshPoints()
    }
}
