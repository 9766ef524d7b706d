/*
 * Declares saving, reading, updating and clearing of stored PortSettings.
 */
package ru.velrevik.gprinter.domain.connection

interface PortSettingsRepository {
    fun save(portSettings: PortSettings)
    fun get(): PortSettings
    fun removeAll()
    fun update(portSettings: PortSettings)
}
