package com.norrarix.hyshow.repository

import com.norrarix.hyshow.model.SzkjModuleRespAPPVO
import java.io.Serializable

/** 模板分页结果（/app/module/list） */
data class ModulePage(
    val list: List<SzkjModuleRespAPPVO> = emptyList(),
    val total: Long? = null
) : Serializable

/** 商品：type 1=积分包，2=会员 */
data class GoodsItem(
    val id: Long? = null,
    val name: String? = null,
    val type: Int? = null,
    val price: String? = null,
    val originalPrice: String? = null,
    val points: Int? = null,
    val days: Int? = null,
    val hot: Int? = null,
    val describe: String? = null
) : Serializable

/** 支付订单：status 0=待支付，1=已支付；orderString 交给支付宝 SDK */
data class PayOrder(
    val orderNo: String? = null,
    val goodsId: Long? = null,
    val amount: String? = null,
    val status: Int? = null,
    val orderString: String? = null
) : Serializable
