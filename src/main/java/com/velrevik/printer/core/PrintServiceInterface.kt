package com.velrevik.printer.core

import com.velrevik.printer.coreapi.PrinterDriverApi

interface PrintServiceInterface {
    fun stopService(serviceId: Int)
    fun publishTaskStatus(taskStatus: TaskStatus)
    fun getDriver(): PrinterDriverApi
}
