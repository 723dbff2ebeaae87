// Starts the backend stand-in (stubs/backend/server.py) on a free loopback port for the host and
// the tests, echoes its console (where it prints each SMS) and points NetConst.BASE_URL at it.
package cn.belnelix.cxt.host

import cn.belnelix.cxt.network.NetConst
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

object Backend {
    /** The last SMS code printed for each mobile. */
    val sms = ConcurrentHashMap<String, String>()
    private var url: String? = null
    private var port = "0"
    private var process: Process? = null

    /** Starts the server, on the port it had before if it was stopped. */
    fun start(): String {
        val url = url ?: run {
            val process = ProcessBuilder("python3", "stubs/backend/server.py", port).redirectErrorStream(true).start()
            this.process = process
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val reader = process.inputStream.bufferedReader()
            port = reader.readLine().removePrefix("PORT ").trim()
            thread(isDaemon = true) {
                reader.forEachLine { line ->
                    println("[backend] $line")
                    Regex("SMS to (\\d+): (\\d+)").find(line)?.let { sms[it.groupValues[1]] = it.groupValues[2] }
                }
            }
            "http://127.0.0.1:$port/api/"
        }
        this.url = url
        NetConst.BASE_URL = url
        return url
    }

    /** The server goes away, so the app's requests fail, until start() again. */
    fun stop() {
        process?.destroy()
        process?.waitFor()
        url = null
    }
}
