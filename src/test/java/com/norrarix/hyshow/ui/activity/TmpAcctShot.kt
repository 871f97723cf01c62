package com.norrarix.hyshow.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.norrarix.hyshow.TestBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
class TmpAcctShot {
    private fun shot(a: Activity, name: String) {
        TestBackend.await { true }
        Thread.sleep(1500)
        TestBackend.await { true }
        val root = a.window.decorView
        val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        File("/tmp/acct/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test fun shots() {
        TestBackend.start(); TestBackend.signIn("13900000099")
        shot(Robolectric.buildActivity(MembershipActivity::class.java).setup().get(), "membership")
        shot(Robolectric.buildActivity(MyProfileActivity::class.java).setup().get(), "profile")
        shot(Robolectric.buildActivity(PhoneBindingActivity::class.java).setup().get(), "binding")
        val w = Robolectric.buildActivity(WorksCollectionActivity::class.java).setup().get()
        shot(w, "works")
        val m = Robolectric.buildActivity(MembershipActivity::class.java).setup().get()
        TestBackend.await { true }
        m.binding.btnPay.performClick()
        TestBackend.await { true }
        val d = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val root = d.window!!.decorView
        val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        File("/tmp/acct/dialog.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
