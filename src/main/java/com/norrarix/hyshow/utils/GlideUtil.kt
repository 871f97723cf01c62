package com.norrarix.hyshow.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtil {
    private fun canLoad(context: Context): Boolean =
        !(context is Activity && (context.isFinishing || context.isDestroyed))

    /** model: String? / File / @DrawableRes Int；空地址显示中性占位色 */
    fun load(context: Context, model: Any?, iv: ImageView) {
        if (!canLoad(context)) return
        val placeholder = ColorDrawable(Color.LTGRAY)
        if (model == null || (model is String && model.isEmpty())) {
            iv.setImageDrawable(placeholder)
            return
        }
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).into(iv)
    }

    fun loadCircle(context: Context, model: Any?, iv: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context).load(model).error(ColorDrawable(Color.LTGRAY)).circleCrop().into(iv)
    }

    fun loadGif(context: Context, resId: Int, iv: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context).asGif().load(resId).into(iv)
    }

    fun clear(iv: ImageView) {
        val context = iv.context
        if (!canLoad(context)) return
        Glide.with(iv).clear(iv)
    }
}
