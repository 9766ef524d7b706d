/*
 * Holds the DriverFactoryProvider in a single immutable context object for passing to printing
 * code.
 */
package com.velrevik.printer.core

import com.velrevik.printer.core.utils.DriverFactoryProvider

class PrintContext(
    val driverFactoryProvider: DriverFactoryProvider,
)
