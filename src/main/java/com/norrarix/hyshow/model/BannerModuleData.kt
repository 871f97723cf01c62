/*
 * Holds one banner module as non-null display data, built from a SzkjModuleRespAPPVO response
 * whose fields may be null. The companion factory copies each field across, keeps url nullable,
 * and replaces a missing string with empty text and a missing number with 0.
 */
package com.norrarix.hyshow.model

/**
 * Banner模块数据
 */
data class BannerModuleData(
    val id: Long,
    val name: String,
    val describe: String,
    val cover: String,
    val url: String? = null,
    val type: Long = 0,
    val moduleType: Long = 0,
    val playType: Long = 0,
    val free: Long = 0,
    val isSelect: Long = 0,
    val points: Long = 0,
    val makeTime: Long = 0
) {
    companion object {
        /**
         * 从模块响应对象转换，空字段取默认值
         */
        fun fromModuleResp(moduleResp: SzkjModuleRespAPPVO): BannerModuleData {
            // A response with every field null still yields a usable object: id 0, empty name,
            // describe and cover, null url, and 0 for each numeric flag.
            return BannerModuleData(
                id = moduleResp.id ?: 0,
                name = moduleResp.name ?: "",
                describe = moduleResp.describe ?: "",
                cover = moduleResp.cover ?: "",
                url = moduleResp.url,
                type = moduleResp.type ?: 0,
                moduleType = moduleResp.moduleType ?: 0,
                playType = moduleResp.playType ?: 0,
                free = moduleResp.free ?: 0,
                isSelect = moduleResp.isSelect ?: 0,
                points = moduleResp.points ?: 0,
                makeTime = moduleResp.makeTime ?: 0
            )
        }
    }
}
