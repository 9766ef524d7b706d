/*
 * Builds the database, DAO and repository the way DataModule provides them. Then, on one worker
 * thread, it saves, reads, updates, reads, removes all and reads again, and compares the three
 * reads.
 */
package ru.velrevik.gprinter.infrastructure.data

import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.velrevik.gprinter.di.modules.DataModule
import ru.velrevik.gprinter.domain.connection.PortSettings

@RunWith(RobolectricTestRunner::class)
class PortSettingsRepositoryTest {

    @Test
    fun theSingleRowIsStoredReplacedAndRemoved() {
        val module = DataModule()
        val database = module.providePortSettingsDatabase(RuntimeEnvironment.getApplication())
        val repository = module.providePortSettingsRepository(module.providePortSettingsDao(database))
        // Room refuses the main thread, so the calls run where the app makes them: off it.
        val read = Executors.newSingleThreadExecutor().submit<List<PortSettings>> {
            repository.save(PortSettings("00:11:22:33:44:55", isOpen = true, isPairedDevice = true))
            val saved = repository.get()
            // A different address replaces the single row, so the next read returns only the new
            // one.
            repository.update(PortSettings("66:77:88:99:AA:BB", isOpen = false, isPairedDevice = true))
            val updated = repository.get()
            repository.removeAll()
            listOf(saved, updated, repository.get())
        }.get()

        assertEquals(
            listOf(
                PortSettings("00:11:22:33:44:55", isOpen = true, isPairedDevice = true),
                PortSettings("66:77:88:99:AA:BB", isOpen = false, isPairedDevice = true),
                PortSettings()
            ),
            read
        )
        database.close()
    }
}
