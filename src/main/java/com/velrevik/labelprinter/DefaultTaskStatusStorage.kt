/*
 * Keeps the latest status for each task id behind synchronized methods; a repeated id overwrites
 * its earlier status.
 */
package com.velrevik.labelprinter

import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.TaskStatus

class DefaultTaskStatusStorage : TaskStatusStorage {
    private var labelTaskStatuses = mutableMapOf<String, STATUS>()

    @Synchronized
    override fun addTask(task: TaskStatus) {
        labelTaskStatuses[task.taskId] = task.status
        labelTaskStatuses = filterSuccessTask()
    }

    @Synchronized
    override fun containTask(taskId: String): Boolean {
        return labelTaskStatuses.containsKey(taskId)
    }

    @Synchronized
    override fun taskStatus(taskId: String): STATUS? {
        return labelTaskStatuses[taskId]
    }

    private fun filterSuccessTask(): MutableMap<String, STATUS> {
        // The filter runs after each add. For example, with 101 entries of which 60 are PRINTED,
        // 41 remain; at 100 or fewer entries the map is returned unchanged.
        return if (labelTaskStatuses.size > 100) {
            labelTaskStatuses
                .filterNot { it.value == STATUS.PRINTED }
                .toMutableMap()
        } else
            labelTaskStatuses
    }
}
