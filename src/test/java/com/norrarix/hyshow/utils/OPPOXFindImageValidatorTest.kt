package com.norrarix.hyshow.utils

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OPPOXFindImageValidatorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dir = context.cacheDir

    private fun message(file: File) = OPPOXFindImageValidator.validateImageFile(context, file.path).message

    @Test
    fun sizeAndFileSizeMessages() {
        assertTrue(message(TestImages.png(dir, "tiny.png", 400, 400)).contains("文件大小过小"))
        assertTrue(message(TestImages.png(dir, "small.png", 200, 250, noise = 200)).contains("尺寸过小"))
        assertTrue(message(TestImages.png(dir, "wide.png", 12100, 300, noise = 200)).contains("尺寸过大"))
        val huge = File(dir, "huge.jpg").apply { RandomAccessFile(this, "rw").use { it.setLength(31L * 1024 * 1024) } }
        assertTrue(message(huge).contains("文件大小过大"))
        val notImage = OPPOXFindImageValidator.validateImageFile(context, TestImages.text(dir, "a.txt", 8000).path)
        assertFalse(notImage.isValid)
        assertFalse(listOf("尺寸过小", "尺寸过大", "文件大小", "违规").any { notImage.message.contains(it) })
        val good = OPPOXFindImageValidator.validateImage(context, Uri.fromFile(TestImages.png(dir, "good.png", 800, 600, noise = 200)))
        assertEquals(true to "验证通过", good.isValid to good.message)
    }
}
