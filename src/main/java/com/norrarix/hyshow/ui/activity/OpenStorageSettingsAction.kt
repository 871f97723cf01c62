/*
 * When invoked, asks the activity's pre-check manager to open the storage permission settings.
 */
package com.norrarix.hyshow.ui.activity

/** 打开设置：跳转到储存权限设置 */
class OpenStorageSettingsAction(private val activity: VestEightActivity) : () -> Unit {
    override fun invoke() {
        activity.preCheckManager.openStorageSettings()
    }
}
