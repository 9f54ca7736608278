/*
 * A Robolectric test that boots the app and follows its launch path. Starting from the launcher
 * intent, it builds each activity, lets two seconds of looper time pass, and moves on to whatever
 * that activity started, stopping at one that starts nothing. The last activity's window is then
 * laid out, drawn into a bitmap and saved as a PNG.
 */
package com.zenvatro.kschat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.zenvatro.kschat.server.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/** Starts the backend stand-in, then the app as Android would: MyApp, then the manifest's launcher activity and the screens it leads to;
 *  writes a screenshot of the screen reached to target/screens/. Run by the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        Backend.startOnce()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: android.app.Activity? = null
        while (intent != null) {
            // setup() runs create, start and resume. nextStartedActivity then hands over the
            // intent this activity started, or null, which ends the loop.
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            intent = shadowOf(activity).nextStartedActivity
        }
        val root = activity!!.window.decorView.rootView
        // 720 × 1280 px is the configured 360dp × 640dp at xhdpi, where density is 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screens/${activity.javaClass.simpleName}.png").absoluteFile
        out.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen reached: ${activity.javaClass.name}; screenshot: $out")
    }
}
