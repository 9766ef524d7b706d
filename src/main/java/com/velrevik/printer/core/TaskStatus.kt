/*
 * Pairs a task id with its STATUS for publishTaskStatus.
 */
package com.velrevik.printer.core

data class TaskStatus (val taskId: String, val status: STATUS)
