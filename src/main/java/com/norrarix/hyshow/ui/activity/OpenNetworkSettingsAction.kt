/*
 * When invoked, asks the activity's pre-check manager to open the network settings.
 */
package com.norrarix.hyshow.ui.activity

/** 打开设置：跳转到网络设置 */
class OpenNetworkSettingsAction(private val activity: VestEightActivity) : () -> Unit {
    override fun invoke() {
        activity.preCheckManager.openNetworkSettings()
    }
}
