/*
 * Launches PhoneBindingActivity under Robolectric with native graphics, renders its window to a
 * PNG and prints the visible text. start drives the activity through setup and lets pending
 * main-thread work run. It then draws the decor view into a bitmap of the same size, writes
 * target/screen.png, and hands the same view tree to printTexts.
 */
package com.norrarix.hyshow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norrarix.hyshow.ui.activity.PhoneBindingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** 像手机一样启动应用（启动页），把屏幕保存为 target/screen.png，并打印屏幕上的文字 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
class StartExample {

    @Test
    fun start() {
        // setup runs create, start, post-create and resume and makes the window visible;
        // idleMainLooper then runs posted tasks so the drawn frame includes their effects.
        val activity = Robolectric.buildActivity(PhoneBindingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. The qualifiers give a 360x800 dp screen
        // at xxhdpi (3x), that is 1080x2400 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${file.absolutePath}")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // An invisible or gone view returns before the recursion below, so its whole subtree is
        // skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // EditText is a TextView subclass, so it passes the check above and is labelled input;
            // other text views print their class name.
            val kind = if (view is EditText) "input" else view.javaClass.simpleName
            if (view.text.isNotEmpty() || !view.hint.isNullOrEmpty()) {
                println("[$kind] ${view.text}" + if (view.hint.isNullOrEmpty()) "" else " (hint: ${view.hint})")
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
