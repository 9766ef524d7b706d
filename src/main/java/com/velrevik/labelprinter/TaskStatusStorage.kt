/*
 * Looks up print task statuses by id; isTaskPrinted is true only for a stored task whose status is
 * PRINTED.
 */
package com.velrevik.labelprinter

import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.TaskStatus

interface TaskStatusStorage {
    fun containTask(taskId:String): Boolean
    fun addTask(task: TaskStatus)
    fun taskStatus(taskId: String): STATUS?
    fun isTaskPrinted(labelId: String): Boolean {
        return containTask(labelId) && taskStatus(labelId) == STATUS.PRINTED
    }
}
