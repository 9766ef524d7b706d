/*
 * Maps port settings between the domain model and Room rows; get falls back to a default
 * PortSettings when the table is empty.
 */
package ru.velrevik.gprinter.infrastructure.data

import ru.velrevik.gprinter.domain.connection.PortSettings
import ru.velrevik.gprinter.domain.connection.PortSettingsRepository

class PortSettingsRepositoryImpl(val dao: PortSettingsDao) : PortSettingsRepository {

    fun PortSettingsEntity.toModel(): PortSettings = PortSettings(address, isOpen, isPairedDevice)

    fun PortSettings.toEntity(): PortSettingsEntity = PortSettingsEntity(address, isOpen, isPairedDevice)

    override fun get(): PortSettings = dao.get()?.toModel() ?: PortSettings()

    override fun update(portSettings: PortSettings) = save(portSettings)

    /**
     * Clears the table before inserting, so the store holds one row even when the address changes;
     * update goes through this path too.
     */
    override fun save(portSettings: PortSettings) {
        dao.deleteAll()
        dao.insert(portSettings.toEntity())
    }

    override fun removeAll() = dao.deleteAll()
}
