/*
 * Holds shelf-life label data as a Parcelable print task that is itself a printer Payload, so the
 * mapping hands it to the printer unchanged.
 */
package com.velrevik.labelprinter

import com.velrevik.printer.core.entity.Payload
import kotlinx.parcelize.Parcelize

@Parcelize
data class ShelfLifeLabel(
    override var labelId: String,
    override var templateId: String,
    override var count: Int,
    val accountingItemName: String?,
    val manufacturer: String?,
    val createdDateTime: String?,
    val defrostEndDateTime: String?,
    val expirationDateTime: String?,
    override val isFakePrint: Boolean = false
) : LabelTask(labelId, templateId, count = count), Payload
