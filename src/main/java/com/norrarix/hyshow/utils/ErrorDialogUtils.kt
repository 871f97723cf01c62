/*
 * Shortcuts that show the no-face dialog with either listener type; the OnErrorActionListener
 * overload maps the main button to picking an image and the secondary button to taking a photo.
 */
package com.norrarix.hyshow.utils

import android.content.Context
import com.norrarix.hyshow.ui.dialog.ErrorDialog

object ErrorDialogUtils {
    fun showNoFaceDetectedError(context: Context, listener: ErrorDialog.OnErrorDialogClickListener?) {
        ErrorDialog.show(context, ErrorDialog.ErrorType.NO_FACE_DETECTED, listener)
    }

    fun showNoFaceDetectedError(context: Context, listener: ErrorDialog.OnErrorActionListener) {
        ErrorDialog.show(context, ErrorDialog.ErrorType.NO_FACE_DETECTED, listener)
    }
}
