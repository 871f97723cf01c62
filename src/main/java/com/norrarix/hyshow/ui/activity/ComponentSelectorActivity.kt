/*
 * Screen whose layout comes from ActivityComponentSelectorBinding; initView is empty, and onCreate
 * adds only a log line after the base class setup.
 */
package com.norrarix.hyshow.ui.activity

import android.os.Bundle
import android.view.LayoutInflater

import com.zenvodex.xjps.databinding.ActivityComponentSelectorBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.utils.LogUtils

class ComponentSelectorActivity : BaseActivity<ActivityComponentSelectorBinding>() {

    override fun getViewBinding(inflater: LayoutInflater): ActivityComponentSelectorBinding {
        return ActivityComponentSelectorBinding.inflate(inflater)
    }

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Base setup runs before the log line.
        super.onCreate(savedInstanceState)
        LogUtils.d("ComponentSelectorActivity", "组件选择器已整合，直接跳转到统一照片处理界面")
    }
}
