package com.norrarix.hyshow.utils

import android.app.Activity
import android.view.View
import com.zenvodex.xjps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ErrorDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** 服务器返回“未检测到人脸”，弹窗按钮经 FaceErrorHandler 回到调用方 */
    @Test
    fun noFaceDialogButtonsReachTheListener() {
        val calls = mutableListOf<String>()
        val listener = object : FaceErrorHandler.ErrorActionListener {
            override fun onTakePhoto() { calls += "takePhoto" }
            override fun onPickImage() { calls += "pickImage" }
            override fun onClose() { calls += "close" }
        }
        for (button in listOf(R.id.btnMainAction, R.id.btnSecondaryAction, R.id.ivClose)) {
            FaceErrorHandler.handleError(activity, """{"code":1008007001,"msg":"未检测到人脸"}""", listener)
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("pickImage", "takePhoto", "close"), calls)
    }
}
