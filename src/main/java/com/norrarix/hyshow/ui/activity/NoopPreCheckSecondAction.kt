/*
 * A second callback for pre-check failure handling; invoking it has no effect.
 */
package com.norrarix.hyshow.ui.activity

/** 预检失败处理中使用的空操作回调(第二处) */
class NoopPreCheckSecondAction : () -> Unit {
    override fun invoke() { /* 空操作 */ }
}
