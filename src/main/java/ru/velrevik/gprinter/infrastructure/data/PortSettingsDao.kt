/*
 * Room queries for the port settings table, used as a one-row store: read at most one row, delete
 * every row, and insert with replace.
 */
package ru.velrevik.gprinter.infrastructure.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface PortSettingsDao {

    @Transaction
    @Query("SELECT * FROM portSettings LIMIT 1")
    fun get(): PortSettingsEntity?

    @Query("DELETE FROM portSettings")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(portSettingsEntity: PortSettingsEntity)
}
