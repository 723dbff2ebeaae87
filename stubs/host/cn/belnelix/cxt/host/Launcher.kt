// The start command's host run (README): the backend stand-in, then the app started as a phone's
// launcher starts it; after a few seconds of the main looper it writes what the screen shows to
// target/screen.png and target/screen.txt. It does not drive the app.
package cn.belnelix.cxt.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        Backend.start()
        val host = Host().launch().run((System.getProperty("seconds") ?: "5").toLong() * 1000)
        host.screenshot(File("target/screen.png"))
        File("target/screen.txt").writeText(host.texts().joinToString("\n", postfix = "\n"))
        println("screen: target/screen.png, texts: target/screen.txt\n" + host.texts().joinToString("\n"))
    }
}
