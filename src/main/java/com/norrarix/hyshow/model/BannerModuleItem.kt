/*
 * Holds a slimmer banner module entry for a list, with free and selected status carried as
 * booleans instead of numeric codes.
 */
package com.norrarix.hyshow.model

/**
 * Banner模块项，包含模块信息和是否免费的信息
 */
data class BannerModuleItem(
    val id: Long,
    val name: String,
    val describe: String,
    val cover: String,
    val url: String? = null,
    val playType: Long = 0,
    val isFree: Boolean = true,
    val isSelected: Boolean = false  // 是否当前选中的模块
) {
    companion object {
        /**
         * 从模块响应对象转换，空字段取默认值
         */
        fun fromModuleResp(module: SzkjModuleRespAPPVO): BannerModuleItem {
            // Missing id, name, describe, cover and playType fall back to 0 or empty text, while
            // isFree and isSelected are copied straight from the response's properties of those
            // names with no fallback.
            return BannerModuleItem(
                id = module.id ?: 0,
                name = module.name ?: "",
                describe = module.describe ?: "",
                cover = module.cover ?: "",
                url = module.url,
                playType = module.playType ?: 0,
                isFree = module.isFree,
                isSelected = module.isSelected
            )
        }
    }
}
