// The host: Robolectric standing in for the phone. It starts the app as a launcher does (App, then
// the launcher activity), runs the main looper in real time, starts the activities the app asks
// for, hands results back and drops finished ones, as Android's activity manager would, and shows
// what the screen shows.
package cn.belnelix.cxt.host

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class Host {
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)

    private val stack = mutableListOf<Entry>()
    val top: Activity get() = stack.last().controller.get()
    val activities: List<Activity> get() = stack.map { it.controller.get() }

    fun launch(): Host {
        val app = RuntimeEnvironment.getApplication()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return this
    }

    /** Intents for other apps (the dialer, say), which this host only records. */
    val outside = mutableListOf<Intent>()

    fun start(intent: Intent, requestCode: Int = -1) {
        if (intent.component?.packageName != RuntimeEnvironment.getApplication().packageName) {
            outside += intent
            return
        }
        stack.lastOrNull()?.controller?.pause()?.stop()
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack += Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode)
    }

    /** The user leaves the app: its dialog and activities are closed. */
    fun quit() {
        dialog?.dismiss()
        stack.reversed().forEach { it.controller.pause().stop().destroy() }
        stack.clear()
    }

    /** Runs the main looper for about [millis] of real time, following the app's activities. */
    fun run(millis: Long = 300): Host {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            follow()
        } while (System.currentTimeMillis() < end)
        return this
    }

    /** Runs until [condition] holds, for 15 s at most. */
    fun until(condition: () -> Boolean): Host {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; screen shows: ${texts()}" }
            run(50)
        }
        return this
    }

    private fun follow() {
        if (stack.isEmpty()) return
        val started = shadowOf(top).nextStartedActivityForResult
        while (stack.isNotEmpty() && top.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            val shadow = shadowOf(done.controller.get())
            done.controller.pause().stop().destroy()
            stack.lastOrNull()?.let { below ->
                if (done.requestCode >= 0) {
                    shadowOf(below.controller.get()).receiveResult(done.intent, shadow.resultCode, shadow.resultIntent)
                }
                if (started == null) below.controller.start().resume()
            }
        }
        started?.let { start(it.intent, it.requestCode) }
    }

    /** The dialog shown over the top activity, if any. */
    val dialog: Dialog? get() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.context.activity() === top }

    private fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()

    private fun windows(): List<View> = listOfNotNull(top.window.decorView, dialog?.window?.decorView)

    /** The shown text views under [root], in drawing order. */
    fun textViews(root: View): List<TextView> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { textViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(): List<String> = windows().flatMap { textViews(it) }.map { it.text.toString() }.filter { it.isNotBlank() }

    /** The top window, dialogs included, drawn to a PNG. */
    fun screenshot(file: File) {
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((bitmap.width - it.width) / 2f, (bitmap.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
