package com.norrarix.hyshow.utils

import android.content.Context
import com.google.gson.Gson
import com.norrarix.hyshow.model.SzkjGoodsPayPopRespMapVO
import com.norrarix.hyshow.model.SzkjGoodsPayPopRespVO

/**
 * 付费弹窗配置：保存 getPayPopList 的结果（内存 + "pay_pop_data"），其中 viewType 0=审核模式。
 */
class PayPopManager private constructor() {

    companion object {
        private const val KEY_DATA = "pay_pop_data"
        private val instance = PayPopManager()

        @JvmStatic
        fun getInstance(): PayPopManager = instance
    }

    private val gson = Gson()
    private var data: SzkjGoodsPayPopRespMapVO? = null

    /** 从持久化数据恢复（SharedPreferencesManager 需先 init） */
    fun init(context: Context) {
        data = try {
            SharedPreferencesManager.getInstance().getString(KEY_DATA, "").takeIf { it.isNotEmpty() }
                ?.let { gson.fromJson(it, SzkjGoodsPayPopRespMapVO::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    fun savePayPopData(data: SzkjGoodsPayPopRespMapVO) {
        this.data = data
        SharedPreferencesManager.getInstance().saveString(KEY_DATA, gson.toJson(data))
    }

    /** 最近保存的 viewType；从未保存过时返回 -1（不当作审核模式） */
    fun getViewType(): Int = data?.viewType ?: -1

    /** 按位置取弹窗配置："after"、"me"、"before"、"home" */
    fun getPayPop(position: String): SzkjGoodsPayPopRespVO? = data?.pops?.get(position)
}
