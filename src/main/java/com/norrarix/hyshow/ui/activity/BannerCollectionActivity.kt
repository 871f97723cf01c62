/*
 * Shows a vertical list in one of two modes, chosen by the "loadMode" extra. By default it lists
 * the banners passed in "bannerList", and tapping one reopens this same activity in moduleInfo
 * mode for that collection. In moduleInfo mode the list starts empty. loadModules fetches the
 * collection's templates and reshapes them into banner objects whose relationParam holds the
 * template id, and tapping a row opens TemplateDetailActivity with that id. The title comes from
 * "moduleName" when it is present.
 */
package com.norrarix.hyshow.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvodex.xjps.databinding.ActivityBannerCollectionBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.base.BaseRepository
import com.norrarix.hyshow.model.BannerModuleItem
import com.norrarix.hyshow.model.SzkjModuleBannerRespAPPVO
import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import com.norrarix.hyshow.repository.PublicRepository
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil

/**
 * Banner合集页：列出传入的 bannerList；loadMode=moduleInfo 时列出该合集（categoryId）下的模板
 */
class BannerCollectionActivity : BaseActivity<ActivityBannerCollectionBinding>() {

    private val TAG = "BannerCollectionActivity"

    private lateinit var adapter: BannerCollectionAdapter

    override fun getViewBinding(inflater: LayoutInflater): ActivityBannerCollectionBinding {
        return ActivityBannerCollectionBinding.inflate(inflater)
    }

    override fun initView() {
        // A missing extra, or one of another type, gives an empty list.
        // getSerializableExtra(String) is deprecated on newer Android, which is why the warning is
        // suppressed.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val bannerList = intent.getSerializableExtra("bannerList") as? ArrayList<SzkjModuleBannerRespAPPVO> ?: arrayListOf()
        val parentId = intent.getLongExtra("parentId", 0L)
        val categoryId = intent.getLongExtra("categoryId", 0L)
        // An absent or different loadMode means banner mode.
        val moduleInfoMode = intent.getStringExtra("loadMode") == "moduleInfo"
        LogUtils.d(TAG, "来源: ${intent.getStringExtra("source")}, banner数量: ${bannerList.size}, parentId: $parentId, categoryId: $categoryId, moduleInfo: $moduleInfoMode")

        ClickUtils.setOnClickListener(binding.ivBack) { finish() }
        // An empty or missing name keeps the title set in the layout.
        intent.getStringExtra("moduleName")?.takeIf { it.isNotEmpty() }?.let { binding.tvTitle.text = it }

        // In moduleInfo mode any passed bannerList is ignored, and rows arrive only through
        // loadModules.
        adapter = BannerCollectionAdapter(if (moduleInfoMode) emptyList() else bannerList) { banner, position ->
            LogUtils.d(TAG, "点击: ${banner.name}, position: $position")
            // Banner行（relationParam 为合集id）打开该合集的模板列表；模板行打开详情
            if (!moduleInfoMode) {
                // A relationParam that does not parse as a number gives categoryId 0. parentId is
                // forwarded unchanged and later used as the tab id.
                startActivity(Intent(this, BannerCollectionActivity::class.java)
                    .putExtra("source", TAG)
                    .putExtra("loadMode", "moduleInfo")
                    .putExtra("parentId", parentId)
                    .putExtra("categoryId", banner.relationParam?.toLongOrNull() ?: 0L)
                    .putExtra("moduleName", banner.name ?: ""))
                // This return leaves only the click lambda, so the detail screen is not opened for
                // banner rows.
                return@BannerCollectionAdapter
            }
            val intent = Intent(this, TemplateDetailActivity::class.java)
            // The id is passed as a string. In moduleInfo mode it is the template id string
            // written by loadModules.
            intent.putExtra("template_id", banner.relationParam ?: "")
            intent.putExtra("template_title", banner.name ?: "")
            intent.putExtra("source", "BannerCollectionActivity")
            startActivity(intent)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        if (moduleInfoMode) {
            loadModules(parentId, categoryId)
        }
    }

    /** 合集下的模板，经 BannerModuleItem 转成列表项（relationParam 为模板id） */
    private fun loadModules(parentId: Long, categoryId: Long) {
        // Requests page 1 with 20 items and passes parentId as the tabId argument.
        PublicRepository().getModuleList(1, 20, parentId, categoryId, object : BaseRepository.OnResponseListener<List<SzkjModuleRespAPPVO>> {
            override fun onSuccess(data: List<SzkjModuleRespAPPVO>?) {
                // The result arrives later on the main thread. It is dropped if the activity is
                // already closing, so the adapter is not updated for a dead screen.
                if (isFinishing || isDestroyed) return
                val items = (data ?: emptyList()).map { BannerModuleItem.fromModuleResp(it) }
                LogUtils.d(TAG, "合集模板数量: ${items.size}")
                // Each template becomes a row carrying its name, its cover as url, and its id
                // string as relationParam, which the click handler reads as template_id.
                adapter.updateData(items.map {
                    SzkjModuleBannerRespAPPVO(id = it.id, name = it.name, url = it.cover, relationParam = it.id.toString())
                })
            }

            override fun onError(code: Int, msg: String) {
                LogUtils.e(TAG, "合集模板加载失败: $msg")
                // The toast shows the server or transport message exactly as received.
                ToastUtil.show(this@BannerCollectionActivity, msg)
            }
        })
    }
}
