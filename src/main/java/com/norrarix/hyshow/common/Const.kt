package com.norrarix.hyshow.common

/**
 * 全局常量与进程内开关
 */
object Const {
    /** 审核/免费模式（viewType == 0），不持久化 */
    var isFree = false
}
