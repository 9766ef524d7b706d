/*
 * Stand-in for the part of Android's system that Robolectric leaves out: Robolectric records the
 * services an app starts and stops but runs none. This plays the system for the app: it creates
 * each started service, delivers its start commands, destroys it when it is stopped or stops
 * itself, keeps ActivityManager's list of running services in step, and runs the main looper in
 * step with the wall clock. The start (AppHost) and the tests drive the app through it.
 */
package com.velrevik.host

import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object AndroidSystem {
    private val running = linkedMapOf<String, ServiceController<Service>>()
    private var startId = 0

    val services: Map<String, Service> get() = running.mapValues { it.value.get() }

    /** Runs the main looper and the services for about [millis] of wall-clock time. */
    fun pump(millis: Long = 50) {
        dispatchServices()
        Thread.sleep(millis / 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        dispatchServices()
    }

    /** Pumps until [condition] holds, failing after [timeoutMillis]. */
    fun pumpUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMillis ms" }
            pump()
        }
    }

    /** Destroys every running service, as the system does when the process ends. */
    fun reset() {
        running.keys.toList().forEach { stop(it) }
        startId = 0
    }

    private fun dispatchServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) stop(app.nextStoppedService?.component?.className ?: break)
        while (true) start(app.nextStartedService ?: break)
        running.entries.filter { shadowOf(it.value.get()).isStoppedBySelf }.forEach { stop(it.key) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val name = intent.component!!.className
        val controller = running.getOrPut(name) {
            Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().also { publish(name, true) }
        }
        controller.withIntent(intent).startCommand(0, ++startId)
    }

    private fun stop(name: String) {
        running.remove(name)?.destroy()
        publish(name, false)
    }

    private fun publish(name: String, added: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val names = running.keys + if (added) setOf(name) else emptySet()
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setServices(names.map { serviceName ->
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, serviceName) }
        })
    }
}
