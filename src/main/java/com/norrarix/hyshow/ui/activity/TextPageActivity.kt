/*
 * Abstract base for fixed text pages. Each subclass passes a title and a body string resource
 * through the constructor, and initView shows both and makes back close the page.
 */
package com.norrarix.hyshow.ui.activity

import android.view.LayoutInflater
import androidx.annotation.StringRes
import com.zenvodex.xjps.databinding.ActivityTextPageBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.utils.ClickUtils

/**
 * 带标题的纯文本页面（隐私政策、用户协议共用）
 */
abstract class TextPageActivity(
    @StringRes private val titleRes: Int,
    @StringRes private val textRes: Int
) : BaseActivity<ActivityTextPageBinding>() {

    override fun getViewBinding(inflater: LayoutInflater): ActivityTextPageBinding =
        ActivityTextPageBinding.inflate(inflater)

    override fun initView() {
        binding.tvTitle.setText(titleRes)
        binding.tvContent.setText(textRes)
        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
    }
}
