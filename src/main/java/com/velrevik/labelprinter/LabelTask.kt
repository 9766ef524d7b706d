/*
 * Open holder for a label id, template id, fake-print flag and copy count.
 */
package com.velrevik.labelprinter

open class LabelTask(
    open var labelId: String,
    open var templateId: String,
    open val isFakePrint: Boolean = false,
    open val count: Int = 1
)
