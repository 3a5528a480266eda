/*
 * Builds MainActivity, measures and lays out its decor view at 1080x1920, draws it into a bitmap
 * of the same size and saves that as a PNG. NATIVE graphics mode is used so that drawing produces
 * real pixels.
 */
package com.renvolia.templateapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: launches the app in Robolectric and writes a PNG of its main screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Started ${activity.application.javaClass.name} and ${activity.javaClass.name}")
        val root = activity.window.decorView
        // EXACTLY specs make the root take the bitmap's full size; measure and layout must both
        // run before draw.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path is resolved against the working directory, and absoluteFile makes the
        // printed path complete.
        val out = File("target/main-screen.png").absoluteFile
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen written to $out")
    }
}
