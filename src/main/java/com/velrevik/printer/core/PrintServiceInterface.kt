/*
 * Defines what a resolved service class must provide: stopping by start id, publishing task
 * status, and exposing its printer driver.
 */
package com.velrevik.printer.core

import com.velrevik.printer.coreapi.PrinterDriverApi

interface PrintServiceInterface {
    fun stopService(startId: Int)
    fun publishTaskStatus(taskStatus: TaskStatus)
    fun getDriver(): PrinterDriverApi
}
