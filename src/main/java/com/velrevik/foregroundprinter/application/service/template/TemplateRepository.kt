/*
 * Keeps print templates in an in-memory map keyed by name, backed by a Realm database and a remote
 * service. At startup, initRepo fills the map from the database. loadAllTemplates fetches
 * templates and their metadata separately, joins them by id, and, if the result is not empty,
 * replaces the map and upserts the rows into the database. Single-template and metadata calls hand
 * the Retrofit Response straight to the caller.
 */
package com.velrevik.foregroundprinter.application.service.template

import android.content.Context
import com.velrevik.foregroundprinter.util.AnalyticsEvents
import com.velrevik.foregroundprinter.util.AnalyticsHandler
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.kotlin.executeTransactionAwait
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import retrofit2.Response

class TemplateRepository(val service: TemplateService, private val config: RealmConfiguration, private val context: Context) {
    /**
     * Keys are template names, so getTemplate is looked up by name, and when two templates share a
     * name only the last one is kept.
     */
    private val templates: MutableMap<String, TemplateEntity> = mutableMapOf()
    val coroutineExceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable -> throwable.printStackTrace() }
    private var testTemplateName = ""

    /**
     * загружает сохранённые в БД шаблоны в память, ключ - имя шаблона
     */
    suspend fun initRepo() {
        // putAll merges over what is already in the map rather than replacing it.
        templates.putAll(loadTemplatesFromDb().associateBy { it.name })
    }

    fun getTemplate(id: String): TemplateEntity? = templates[id]

    fun getTestTemplateName(): String = testTemplateName

    fun setTestTemplate(templateName: String) {
        testTemplateName = templateName
    }

    fun getTemplates(): List<TemplateEntity> = templates.values.toList()

    private suspend fun loadLocalTemplates() : List<TemplateEntity> {
        return try {
            // локальная загрузка шаблонов
            val jsonString = context.assets.open("templates.json")
                    .bufferedReader()
                    .use { it.readText() }

            Gson().fromJson(jsonString, Templates::class.java).templates
        } catch (exp: IOException) {
            LoggerFactory.getLogger(TemplateRepository::class.java.simpleName).error("problem with local file!", exp)
            // A missing or unreadable asset gives an empty list instead of an exception.
            listOf()
        }
    }

    suspend fun loadAllTemplates(): Int {
        return withContext(Dispatchers.IO) {
            // An unsuccessful response has a null body and counts as an empty list, so a failed
            // request gives zero entities, while exceptions thrown by the call itself still
            // propagate.
            val templatesResponse: List<Template> = service.getTemplates().body() ?: emptyList()
            val metaDataResponse: List<TemplateMetadata> = service.getTemplateMetadata().body() ?: emptyList()
            // Only templates with matching metadata survive; for example, 3 templates with
            // metadata for 2 of their ids give 2 entities.
            val entities = mapResponseToEntity(templatesResponse, metaDataResponse)
            AnalyticsHandler.sendEvent(AnalyticsEvents.ServiceIS.TemplatesLoaded(entities.map { it.name }))

            // On an empty result the map and the database stay as they were, so a failed fetch
            // keeps the cached templates.
            if (entities.isNotEmpty()) {
                saveTemplates(entities)
            }
            entities.size
        }
    }

    private suspend fun saveTemplates(entities: List<TemplateEntity>) {
        val map = mapToMemoryModel(entities)
        // Clearing first drops templates that are missing from the new set from memory, but the
        // database only receives upserts, so such rows remain and return on the next initRepo.
        templates.clear()
        templates.putAll(entities.associateBy { it.name })
        writeTemplatesDb(entities)
    }

    /**
     * Индексирует шаблоны по id
     */
    private fun mapToMemoryModel(entities: List<TemplateEntity>): Map<String, TemplateEntity> {
        return entities.associateBy { it.id }
    }

    suspend fun loadTemplateMetadata(): Response<List<TemplateMetadata>> {
        return withContext(Dispatchers.IO) {
            service.getTemplateMetadata()
        }
    }

    suspend fun loadTemplate(id: String): Response<Template> {
        return service.getTemplate(id)
    }

    /**
     * Загрузка шаблонов из БД
     */
    private suspend fun loadTemplatesFromDb(): List<TemplateEntity> {
        val realm = Realm.getInstance(config)
        val templates: MutableList<TemplateEntity> = mutableListOf()
        try {
            realm.executeTransactionAwait(Dispatchers.IO) {
                val templatesDb = it.where(TemplateDao::class.java).findAll()
                // Rows are mapped to plain entities inside the transaction, because managed Realm
                // objects can't be used once the instance is closed.
                templates.addAll(templatesDb.map { mapDaoToEntity(it) })
            }
        } finally {
            // Closing in finally releases the instance even when the transaction throws.
            realm.close()
        }
        return templates
    }

    /**
     * Запись шаблонов в БД
     */
    suspend fun writeTemplatesDb(templates: List<TemplateEntity>) {
        val realm = Realm.getInstance(config)
        try {
            realm.executeTransactionAwait(Dispatchers.IO) {
                templates.forEach { template -> it.insertOrUpdate(mapEntityToDao(template)) }
            }
        } finally {
            realm.close()
        }
    }

    companion object {
        const val ID = "id"

        // метадата и готовые шаблоны приходят раздельно, нужно скомпилировать в одну модель
        private fun mapResponseToEntity(templates: List<Template>, templateMetas: List<TemplateMetadata>): List<TemplateEntity> {
            return templates.mapNotNull {
                // The first metadata entry with the same id wins, and metadata without a template
                // is ignored.
                template ->  templateMetas.firstOrNull { it.id == template.id }?.let {
                    TemplateEntity(template.id, it.name, template.content, it.hash, it.width, it.height, it.gap)
                }
            }
        }

        fun mapDaoToEntity(item: TemplateDao): TemplateEntity {
            // A null id falls back to the constant and a null name to the id as text, so a row
            // with both null becomes id "id" and name "null".
            val id = item.id ?: ID
            val name = item.name?:"${item.id}"
            return TemplateEntity(id, name, item.content, item.hash, item.width, item.height, item.gap)
        }

        fun mapEntityToDao(item: TemplateEntity): TemplateDao {
            return TemplateDao(item.id, item.name, item.content, item.hash, item.width, item.height, item.gap)
        }

    }

}
