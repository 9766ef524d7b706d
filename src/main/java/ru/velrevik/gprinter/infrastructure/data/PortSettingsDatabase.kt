/*
 * Room database holding only the port settings table, with its DAO reached through dao().
 */
package ru.velrevik.gprinter.infrastructure.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [(PortSettingsEntity::class)], version = 3)
abstract class PortSettingsDatabase : RoomDatabase() {
    abstract fun dao(): PortSettingsDao
}
