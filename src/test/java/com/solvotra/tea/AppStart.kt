/*
 * Boots the main activity against the local shop server with native graphics. It waits until more
 * than ten texts show, then prints them. Finally it draws the window's decor view into an ARGB
 * bitmap and writes that as a lossless PNG under target.
 */
package com.solvotra.tea

import android.graphics.Bitmap
import android.graphics.Canvas
import com.solvotra.tea.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** README's start command: the app against the shop stand-in, its first screen printed and saved as PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : ShopRun() {
    @Test
    fun start() {
        println("shop stand-in at ${server.baseUrl()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the first screen") { screenTexts(activity).size > 10 }
        println("On screen: " + screenTexts(activity).filter { it.isNotBlank() }.joinToString(" | "))
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so this relies on setup having already
        // laid out the window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
