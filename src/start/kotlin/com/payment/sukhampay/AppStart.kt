/*
 * Runs under Robolectric with native graphics on a fixed 360x640dp xhdpi configuration, so the
 * picture is drawn at one known size. The backend's base URL is put in a system property before
 * any activity starts, so the first requests go to the local server.
 */
package com.payment.sukhampay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.payment.sukhampay.backend.BackendStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, through the launcher activity of the manifest, with the backend
 * stand-in on 127.0.0.1; waits for the splash to route, prints the screen it reached and saves a
 * picture of it to target/start/screen.png. Run by `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // use closes the backend even when a step throws.
        BackendStub().start().use { backend ->
            System.setProperty("api.base.url", backend.baseUrl)
            val context = RuntimeEnvironment.getApplication()
            // The launcher intent is resolved from the manifest; the !! fails the run if no
            // launcher activity is declared.
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val splash = launch(launch)
            println("Started ${splash.javaClass.simpleName} with the backend stand-in at ${backend.baseUrl}")
            // Two seconds of main-looper time let the splash's delayed routing run; the next
            // started activity is then the screen it chose.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val screen = launch(shadowOf(splash).nextStartedActivity)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val root = screen.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start/screen.png").apply { parentFile!!.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Reached screen: ${screen.javaClass.simpleName}; picture: ${png.absolutePath}")
        }
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup() drives create, start, resume and visible, so the returned activity is on screen
        // with its layout done.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
