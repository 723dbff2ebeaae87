/*
 * Hands out three lazily created, app-wide executors. Disk work runs on one background thread,
 * network work on a pool of three threads, and the third executor posts tasks to the Android main
 * looper so that callers can return to the UI thread.
 */
package cn.belnelix.cxt.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {

    /**
     * Because there is only one thread, disk tasks run one at a time in the order they were
     * submitted.
     */
    private val diskIOExecutor by lazy {
        Executors.newSingleThreadExecutor()
    }

    private val networkIOExecutor by lazy {
        Executors.newFixedThreadPool(3)
    }

    private val mainThreadExecutor by lazy {
        MainThreadExecutor()
    }

    fun diskIO(): Executor {
        return diskIOExecutor
    }

    fun networkIO(): Executor {
        return networkIOExecutor
    }

    fun mainThread(): Executor {
        return mainThreadExecutor
    }

    private class MainThreadExecutor : Executor {

        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
