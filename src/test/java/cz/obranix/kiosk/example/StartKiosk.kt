package cz.obranix.kiosk.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import cz.obranix.kiosk.KioskApplication
import cz.obranix.kiosk.launchMainActivity
import cz.obranix.kiosk.settle
import cz.obranix.kiosk.texts
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here (outside the default test run; the README
 * names the command): Robolectric creates KioskApplication from the manifest and launches the real
 * MainActivity; this prints what the screen shows and saves it as target/kiosk-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StartKiosk {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<KioskApplication>()
        val activity = launchMainActivity().get()
        settle { activity.texts().isNotEmpty() }
        println("Screen shows: ${activity.texts()}")
        println("Log file: ${File(app.logDir, "kiosk-log.log").absolutePath}")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/kiosk-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
