/*
 * Passes a print task's id and status between components as a plain Android broadcast, and turns
 * those broadcasts back into TaskStatus values. publishTaskStatus writes the status enum's name
 * and the task id as extras. The receiver built by createMessageReceiver reads them back and
 * rebuilds the enum with valueOf. A receiver hears nothing until registerServiceBroadcastReceiver
 * registers it, and it must be unregistered with the same Context and instance.
 */
package com.velrevik.printer.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import org.slf4j.Logger
import org.slf4j.LoggerFactory

const val PRINTER_TASK_BROADCAST: String = "PRINTER_TASK_BROADCAST"
const val TASK_ID = "TASK_ID"
const val TASK_STATUS = "TASK_STATUS"

object StatusChannelBroadcastApi {

    private val logger: Logger = LoggerFactory.getLogger(StatusChannelBroadcastApi::class.java.simpleName)

    fun publishTaskStatus(context: Context, taskStatus: TaskStatus) {
        logger.debug("Task status " + taskStatus.toString())
        val intent = Intent().apply {
            // The status travels as its enum name string, which valueOf on the receiving side maps
            // back to the same constant.
            putExtra(TASK_STATUS, taskStatus.status.name)
            putExtra(TASK_ID, taskStatus.taskId)
            // The intent names no component or package, so any receiver registered for this action
            // gets it.
            action = PRINTER_TASK_BROADCAST
        }
        context.sendBroadcast(intent)
    }

    fun registerServiceBroadcastReceiver(context: Context, serviceMessageReceiver: BroadcastReceiver) {
        val iFilter = IntentFilter().apply {
            addAction(PRINTER_TASK_BROADCAST)
        }
        context.registerReceiver(serviceMessageReceiver, iFilter)
        Log.i("PRINTER_TASK_BROADCAST", "Registered PRINTER_TASK_BROADCAST receiver")
    }

    fun unregisterBroadcastReceiver(context: Context, serviceMessageReceiver: BroadcastReceiver) {
        // Android throws IllegalArgumentException if this receiver was never registered on this
        // Context.
        context.unregisterReceiver(serviceMessageReceiver)
    }

    fun createMessageReceiver(statusTaskHandler: (TaskStatus) -> Unit): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Called if a broadcast is sent
                Log.i("PRINTER_TASK_BROADCAST", "In OnReceive broadcast receiver")
                when (intent.action) {
                    PRINTER_TASK_BROADCAST -> {
                        // A missing id becomes an empty id. A missing status becomes "", and
                        // valueOf("") then throws IllegalArgumentException inside onReceive.
                        val taskId = intent.getStringExtra(TASK_ID) ?: ""
                        val taskStatus = intent.getStringExtra(TASK_STATUS) ?: ""
                        statusTaskHandler(TaskStatus(taskId, STATUS.valueOf(taskStatus)))
                    }
                }
            }
        }
    }
}
