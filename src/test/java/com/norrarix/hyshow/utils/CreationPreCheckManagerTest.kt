package com.norrarix.hyshow.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.norrarix.hyshow.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreationPreCheckManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = CreationPreCheckManager(activity)
    private val dir = activity.cacheDir

    private fun check(path: String): String {
        var outcome: String? = null
        manager.startPreCheck(path, 3, object : CreationPreCheckManager.PreCheckCallback {
            override fun onPreCheckSuccess() { outcome = "SUCCESS" }
            override fun onPreCheckFailed(errorType: CreationPreCheckManager.ErrorType, message: String) { outcome = errorType.name }
        })
        TestBackend.await { outcome != null }
        return outcome!!
    }

    @Test
    fun imageChecksGiveTheirOutcome() {
        assertEquals("IMAGE_TOO_SMALL", check(TestImages.png(dir, "small.png", 200, 280).path))
        assertEquals("NO_FACE_DETECTED", check(TestImages.text(dir, "notes.txt", 8000).path))
        assertEquals("SUCCESS", check(TestImages.png(dir, "large.png", 800, 600).path))
    }

    @Test
    fun storageAndNetworkAreCheckedFirst() {
        val small = TestImages.png(dir, "small.png", 200, 200).path
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("NETWORK_ERROR", check(small))
        ShadowStatFs.registerStats(activity.filesDir, 100_000, 10, 10)
        assertEquals("STORAGE_FULL", check(small))
    }
}
