/*
 * Lists the states a task can report: received, printing, printed, failed.
 */
package com.velrevik.printer.core

enum class STATUS { RECEIVED, PRINTING, PRINTED, FAILED }
