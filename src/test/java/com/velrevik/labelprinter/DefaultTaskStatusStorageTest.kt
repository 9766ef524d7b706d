/*
 * Tests that DefaultTaskStatusStorage counts a task as printed only when its stored status is
 * PRINTED. After 100 more tasks are added, the printed task is no longer held, while the earlier
 * printing task and the newest failed task still are.
 */
package com.velrevik.labelprinter

import com.velrevik.printer.core.STATUS
import com.velrevik.printer.core.TaskStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class DefaultTaskStatusStorageTest {

    @Test
    fun onlyAStoredPrintedTaskIsPrintedAndPrintedOnesGoAbove100Tasks() {
        val storage = DefaultTaskStatusStorage()
        storage.addTask(TaskStatus("a", STATUS.PRINTING))
        storage.addTask(TaskStatus("b", STATUS.PRINTED))
        assertEquals(listOf(false, true, false), listOf("a", "b", "unknown").map { storage.isTaskPrinted(it) })

        repeat(100) { storage.addTask(TaskStatus("f$it", STATUS.FAILED)) }
        assertEquals(listOf(true, false, true), listOf("a", "b", "f99").map { storage.containTask(it) })
    }
}
