/*
 * Gson maps a template from the server into this class. The JSON field "isSelect" goes into the
 * mutable select field, so the favorite state can be changed in place. isFree and isSelected are
 * true only when the value is exactly 1; null or any other value gives false.
 */
package com.norrarix.hyshow.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 模板（模块）信息
 * type: 1=图片模板 2=视频模板；type==1且moduleType==2为多图模板
 */
data class SzkjModuleRespAPPVO(
    val id: Long? = null,
    val name: String? = null,
    val describe: String? = null,
    val cover: String? = null,
    val url: String? = null,
    val type: Long? = null,
    val moduleType: Long? = null,
    val playType: Long? = null,
    val free: Long? = null,
    // 收藏/选中标记，1=是
    @SerializedName("isSelect")
    var select: Long? = null,
    val points: Long? = null,
    // 制作时长（秒）
    val makeTime: Long? = null,
    // >0 走人脸库流程
    val faceNum: Long? = null
) : Serializable {
    val isFree: Boolean
        get() = free == 1L

    /**
     * Returns the raw nullable flag, unlike isSelected, which folds it into a Boolean.
     */
    val isSelect: Long?
        get() = select

    val isSelected: Boolean
        get() = select == 1L
}
