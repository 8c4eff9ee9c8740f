package com.belvivik.android.store

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvivik.android.store.account.AccountKit
import com.belvivik.android.store.util.AppPreferences
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.device.StandInDevice

/**
 * The start command (build/start.sh), not a test: starts the stand-ins (cloud API, camera), opens the
 * launcher activity in Robolectric as a user would, prints the screen that shows and writes it to
 * app/target/start-screen.png. With -Dstart.user=true a signed-in user is stored first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowHostSurfaceView::class, ShadowHostGLSurfaceView::class])
class StartApp {
    @Test fun start() {
        StubCloud.api
        StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
        if (java.lang.Boolean.getBoolean("start.user")) AppPreferences.user = AccountKit.userInfo(AccountKit.account())
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val next = AccountKit.nextStartedWhere { true }
        val activity = AccountKit.start(next)
        val fragment = next.getStringExtra("fragment_class")
        println("[start] screen: ${activity.javaClass.name}" + (fragment?.let { " showing $it" } ?: ""))
        texts(activity.window.decorView).forEach { println("[start]   $it") }
        val root = activity.window.decorView
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[start] screenshot: ${png.absolutePath}")
        } catch (e: Throwable) {
            println("[start] no screenshot: $e")
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank()) ->
            listOf("${view.javaClass.simpleName}: ${view.text.ifBlank { view.hint }}")
        else -> emptyList()
    }
}
