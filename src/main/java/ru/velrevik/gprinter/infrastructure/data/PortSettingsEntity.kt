/*
 * Room row for stored port settings, keyed by address; both flags default to false.
 */
package ru.velrevik.gprinter.infrastructure.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "portSettings")
data class PortSettingsEntity(
    @PrimaryKey
    var address: String,
    var isOpen: Boolean = false,
    var isPairedDevice: Boolean = false
)
