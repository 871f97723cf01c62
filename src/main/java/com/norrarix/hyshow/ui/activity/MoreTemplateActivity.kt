/*
 * Loads every category for the tabId extra and shows them as ViewPager pages with matching tabs.
 * It then jumps to selectedCategoryPosition if that index exists. The category id and source
 * extras are only logged. A load error is logged and shown as a toast, and the pager stays empty.
 */
package com.norrarix.hyshow.ui.activity

import android.view.LayoutInflater
import com.google.android.material.tabs.TabLayoutMediator
import com.zenvodex.xjps.databinding.ActivityMoreTemplateBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.SzkjModuleCategoryRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.ui.adapter.VideoBCategoryPagerAdapter
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil

/**
 * 更多模板：某个 tabId 下全部分类的分页列表，进入时选中 selectedCategoryPosition
 */
class MoreTemplateActivity : BaseActivity<ActivityMoreTemplateBinding>() {

    private val TAG = "MoreTemplateActivity"

    override fun getViewBinding(inflater: LayoutInflater): ActivityMoreTemplateBinding {
        return ActivityMoreTemplateBinding.inflate(inflater)
    }

    override fun initView() {
        val tabId = intent.getLongExtra("tabId", 0L)
        val selectedCategoryId = intent.getLongExtra("selectedCategoryId", 0L)
        val selectedPosition = intent.getIntExtra("selectedCategoryPosition", 0)
        LogUtils.d(TAG, "来源: ${intent.getStringExtra("source")}, tabId: $tabId, categoryId: $selectedCategoryId, position: $selectedPosition")

        ClickUtils.setOnClickListener(binding.ivBack) { finish() }

        PublicRepository().getCategoryList(tabId, null, object : BaseRepository.OnResponseListener<List<SzkjModuleCategoryRespAPPVO>> {
            override fun onSuccess(data: List<SzkjModuleCategoryRespAPPVO>?) {
                // The response may arrive after the page has closed; in that case nothing is
                // bound.
                if (isFinishing || isDestroyed) return
                val categories = data ?: emptyList()
                LogUtils.d(TAG, "分类数量: ${categories.size}")
                binding.viewPager.adapter = VideoBCategoryPagerAdapter(this@MoreTemplateActivity, categories, emptyMap(), tabId)
                // attach() links the tabs after the adapter is set. Each tab shows its category
                // name, or a fallback when the name is null.
                TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                    tab.text = categories[position].name ?: "未知分类"
                }.attach()
                // Out-of-range positions are ignored, so position 5 with 3 categories stays on the
                // first page; passing false switches without animation.
                if (selectedPosition in categories.indices) {
                    binding.viewPager.setCurrentItem(selectedPosition, false)
                }
            }

            override fun onError(code: Int, msg: String) {
                LogUtils.e(TAG, "分类加载失败: $msg")
                ToastUtil.show(this@MoreTemplateActivity, msg)
            }
        })
    }
}
