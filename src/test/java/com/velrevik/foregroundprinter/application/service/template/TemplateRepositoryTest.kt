/*
 * Follows templates from registration to reload. The label server serves templates copied from
 * stubs/templates into a temporary folder, and registration stores them in Realm. A second
 * TemplateRepository then reads them back, and the settings screen's reload button picks up a
 * template added on disk. The folder and server are lazy so the TemporaryFolder rule has created
 * its root before first use. Because of the copy, the stub files stay unchanged when the test
 * edits metadata.json.
 */
package com.velrevik.foregroundprinter.application.service.template

import android.view.View
import android.widget.Spinner
import com.velrevik.foregroundprinter.R
import com.velrevik.foregroundprinter.LaunchedApp
import com.velrevik.foregroundprinter.di.modules.BaseModule
import com.velrevik.host.AndroidSystem
import com.velrevik.host.LabelServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class TemplateRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val templates by lazy { folder.newFolder().also { File("stubs/templates").copyRecursively(it) } }
    private val server by lazy { LabelServer(templates).start() }

    @After
    fun stop() {
        AndroidSystem.reset()
        server.close()
    }

    @Test
    fun templatesAreStoredWithMetadataReadBackAtNextStartAndReloadedFromSettings() {
        val app = LaunchedApp().launch()
        app.register(server, server.issueToken(0))

        val sticker = app.storedTemplates().single { it.name == "sticker" }
        // sticker's metadata gives id 1, width 110, height 40 and gap 3. The numbers are compared
        // as strings so they fit in one list.
        assertEquals(listOf("1", "110", "40", "3"), listOf(sticker.id, "${sticker.width}", "${sticker.height}", "${sticker.gap}"))
        assertEquals(File(templates, "sticker.html").readText(), sticker.content)
        assertTrue(sticker.hash.isNotEmpty())

        // the next start reads them back from the store
        val service = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(TemplateService::class.java)
        val next = TemplateRepository(service, BaseModule().providesRealmConfig(), app.activity)
        runBlocking { next.initRepo() }
        // mapDaoToEntity converts the stored row the same way the entity from getTemplate is
        // expected to look, so equality means the second repository sees the same template.
        assertEquals(TemplateRepository.mapDaoToEntity(sticker), next.getTemplate("sticker"))

        // a template added on the server comes with the settings screen's reload
        File(templates, "order.html").writeText("<html><body>{{orderNumber}}</body></html>")
        // Replacing the closing "\n]" adds an entry just before the end of the JSON array, so the
        // stub file must end its array that way.
        File(templates, "metadata.json").writeText(File(templates, "metadata.json").readText()
            .replace("\n]", ",\n  {\"id\": \"3\", \"name\": \"order\", \"width\": 58, \"height\": 30, \"gap\": 2}\n]"))
        app.tab(R.id.navigation_notifications)
        val progress = app.view<View>(R.id.progressLoadingTemplates)
        app.view<View>(R.id.reloadTemplatesButton).performClick()
        // Checked right after the click and before any pump, so the click handler must show the
        // progress view straight away.
        assertEquals(View.VISIBLE, progress.visibility)
        AndroidSystem.pumpUntil { progress.visibility == View.GONE }
        val spinner = app.view<Spinner>(R.id.templateChooseSpinner)
        // The order of the spinner entries follows the metadata, with the new order template last.
        assertEquals(listOf("sticker", "shelf-life", "order"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals(3, app.storedTemplates().size)
    }
}
