/*
 * Wraps the activity's template click handler as a function value and passes the clicked module
 * and its position to it unchanged.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.model.SzkjModuleRespAPPVO

/** 模板点击回调 */
class TemplateItemClickAction(private val activity: VestEightActivity) : (SzkjModuleRespAPPVO, Int) -> Unit {
    override fun invoke(module: SzkjModuleRespAPPVO, position: Int) {
        activity.handleTemplateItemClick(module, position)
    }
}
