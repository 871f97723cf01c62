/*
 * When invoked, runs face detection again on the stored image path for the stored module, then
 * starts creation.
 */
package com.norrarix.hyshow.ui.activity

import com.norrarix.hyshow.model.SzkjModuleRespAPPVO

/** 重新进行人脸检测并开始制作 */
class RetryFaceDetectionAction(
    private val activity: VestEightActivity,
    private val module: SzkjModuleRespAPPVO,
    private val imagePath: String
) : () -> Unit {
    override fun invoke() {
        activity.detectFaceAndStartCreationWithFaceLibrary(module, imagePath)
    }
}
