/*
 * Runs the app under Robolectric as a one-off. It launches the host activity, waits Host.run(1000)
 * for the splash to hand over, and draws the whole window into a bitmap saved as target/home.png.
 * It then prints the visible texts of the current fragment and of any showing dialog. Each output
 * line starts with SCREEN, TEXT or DIALOG, so the printout can be filtered.
 */
package fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README), not a test: starts the app on its host, Robolectric, lets the
 * splash hand over to the home screen, writes target/home.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowVpnBuilder::class])
class AppLauncher {
    @Test
    fun start() {
        val activity = Host.launch().get()
        Host.run(1000)
        val screen = activity.window.decorView
        // With the qualifiers w360dp-h640dp at xhdpi (2x), the window measures about 720x1280 px.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/home.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN ${png.path} ${screen.width}x${screen.height}")
        Host.texts(activity.currentFragment!!.requireView()).forEach { println("TEXT $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            Host.texts(dialog.window!!.decorView).forEach { println("DIALOG $it") }
        }
    }
}
