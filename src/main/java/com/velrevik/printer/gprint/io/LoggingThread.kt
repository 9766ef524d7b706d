/*
 * Thread that runs its Runnable between startThread and stopThread, so counter tracks how many
 * such threads are running. Each start and stop is logged together with the current count.
 */
package com.velrevik.printer.gprint.io

import android.util.Log

open class LoggingThread(name: String, runnable: Runnable) : Thread(runnable, name) {

    override fun run() {
        startThread(name)
        super.run()
        stopThread(name)
    }

    companion object {

        @Volatile
        var counter = 0

        // Synchronized, so threads starting or ending together never lose a count.
        @JvmStatic
        @Synchronized
        fun startThread(name: String) {
            counter++
            Log.e("loggging_thread", "start thread " + name + " count: " + counter)
        }

        @JvmStatic
        @Synchronized
        fun stopThread(name: String) {
            counter--
            Log.e("loggging_thread", "stop thread " + name + " count: " + counter)
        }
    }
}
