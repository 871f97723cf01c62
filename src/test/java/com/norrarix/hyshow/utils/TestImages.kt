package com.norrarix.hyshow.utils

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.util.Random

/** 测试用真实文件：PNG 图片（可带噪点以增大文件）与非图片文件 */
object TestImages {
    fun png(dir: File, name: String, width: Int, height: Int, noise: Int = 0): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        val random = Random(1)
        for (x in 0 until minOf(noise, width)) for (y in 0 until minOf(noise, height)) bitmap.setPixel(x, y, random.nextInt() or 0xFF000000.toInt())
        return File(dir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    fun text(dir: File, name: String, bytes: Int): File =
        File(dir, name).apply { writeText("not an image ".repeat(bytes / 13 + 1)) }
}
