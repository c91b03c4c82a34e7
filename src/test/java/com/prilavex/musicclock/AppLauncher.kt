package com.prilavex.musicclock

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File
import java.time.Duration

/**
 * The app's start command (tools/start.sh), not a test: surefire's default includes do not match this
 * name, so `mvn test` skips it unless `-Dtest=AppLauncher` asks for it. It launches the activity
 * `com.prilavex.musicclock.ui.<-Dscreen>` (default MainActivity), taps the view with id name -Dclick if
 * given, lets the clock run, and writes what every window shows: target/screen-<name>.txt (view tree)
 * and, with -Drobolectric.graphicsMode=NATIVE, target/screen-<name>.png. A widget-config screen gets widget id 1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        // An unset property and a blank one both mean MainActivity.
        val screen = System.getProperty("screen").orEmpty().ifBlank { "MainActivity" }
        val click = System.getProperty("click").orEmpty()
        // A name not found in that package throws ClassNotFoundException. A class that is not an
        // Activity throws ClassCastException.
        val cls = Class.forName("com.prilavex.musicclock.ui.$screen").asSubclass(Activity::class.java)
        // Every screen gets widget id 1. Only MainActivity also gets the launcher action and
        // category.
        val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)
        if (screen == "MainActivity") intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup runs create, start and resume. visible attaches the window so that windows() finds
        // it.
        val activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
        tick()
        if (click.isNotBlank()) {
            // An unknown name gives 0; the lookup then finds nothing and requireNotNull reports
            // the name.
            val id = activity.resources.getIdentifier(click, "id", activity.packageName)
            // The topmost window that has the view: a dialog's button or the activity's.
            val view = windows().reversed().firstNotNullOfOrNull { it.findViewById<View>(id) }
            requireNotNull(view) { "no view with id $click on screen" }.performClick()
            tick()
        }
        // For example, screen "MainActivity" with click "btnSettings" gives
        // "screen-MainActivity-btnSettings". With no click, the trailing "-" is trimmed.
        val name = "screen-" + (screen.substringAfterLast('.') + "-$click").trimEnd('-')
        // Read again after the click, so a dialog the click opened is included.
        val windows = windows()
        // An activity the screen started (Robolectric does not open it) is named at the end.
        val started = shadowOf(activity).peekNextStartedActivity()?.let { "started: $it\n" }.orEmpty()
        File("target/$name.txt").writeText(windows.joinToString("") { dump(it, "") } + started)
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val root = activity.window.decorView
            // The picture is the activity's size; any part of a larger window is clipped.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (window in windows) {
                val params = window.layoutParams as WindowManager.LayoutParams
                // The dim is painted before this window is drawn, so it darkens only the windows
                // below it.
                if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    // For example, a dimAmount of 0.6 gives alpha 153.
                    canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                }
                // A dialog's window sits where its gravity puts it (centred by default).
                val at = Rect().also { Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, root.width, root.height), it) }
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                window.draw(canvas)
                canvas.restore()
            }
            // PNG is lossless, so the quality argument of 100 has no effect.
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** Every window on screen, bottom first: the activity, then any dialog above it. */
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown && it.width > 0 }
        .sortedBy { (it.layoutParams as WindowManager.LayoutParams).type }

    /** Lets the clock run for two seconds: the faces are drawn on Dispatchers.Default and posted to the main looper. */
    private fun tick() = repeat(20) {
        // The real sleep lets the Dispatchers.Default threads draw, and idleFor delivers what they
        // posted. Twenty rounds of 100 ms make two seconds.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun dump(view: View, indent: String): String {
        // Only ids with a nonzero top byte are resource ids. NO_ID (-1) passes this test but its
        // lookup fails, so it gets no name.
        val id = if (view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // GONE, and any other value, prints as "G".
        val shown = when (view.visibility) { View.VISIBLE -> "V"; View.INVISIBLE -> "I"; else -> "G" }
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" }.orEmpty()
        // A line looks like `  TextView #tvTime V 0,48 360x96 "10:05"`.
        val line = "$indent${view.javaClass.simpleName}${id?.let { " #$it" }.orEmpty()} $shown" +
            " ${view.left},${view.top} ${view.width}x${view.height}$text\n"
        if (view !is ViewGroup) return line
        return line + (0 until view.childCount).joinToString("") { dump(view.getChildAt(it), "$indent  ") }
    }
}
