/*
 * Replacement for the Realm Java database (io.realm), which is native Android code with a Gradle
 * bytecode transformer and cannot run on a JVM. Only the members the app calls, doing the real
 * work: objects are kept per class and primary key, and the whole store is written as JSON to the
 * file the configuration names, in the app's files folder. On first open the asset named by
 * assetFile (in this same JSON format) is copied there.
 */
package io.realm

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class Realm private constructor(private val file: File) {
    private var closed = false

    fun <T : RealmModel> where(clazz: Class<T>): RealmQuery<T> = RealmQuery(this, clazz)

    /** Stores the object, replacing a stored one of the same class and primary key. */
    fun insertOrUpdate(obj: RealmModel) = synchronized(lock) {
        val store = read()
        val rows = store.getAsJsonObject(obj.javaClass.name) ?: JsonObject().also { store.add(obj.javaClass.name, it) }
        val key = obj.javaClass.declaredFields.firstOrNull { it.isAnnotationPresent(io.realm.annotations.PrimaryKey::class.java) }
            ?.apply { isAccessible = true }?.get(obj)?.toString() ?: rows.size().toString()
        rows.add(key, gson.toJsonTree(obj))
        file.writeText(store.toString())
    }

    fun executeTransaction(transaction: (Realm) -> Unit) = synchronized(lock) {
        check(!closed) { "This Realm instance has already been closed." }
        transaction(this)
    }

    /** Releases this instance; the store stays in its file for the next getInstance. */
    fun close() {
        closed = true
    }

    internal fun <T> findAll(clazz: Class<T>): List<T> = synchronized(lock) {
        read().getAsJsonObject(clazz.name)?.entrySet()?.map { gson.fromJson(it.value, clazz) } ?: emptyList()
    }

    private fun read(): JsonObject =
        if (file.exists()) JsonParser.parseString(file.readText()).asJsonObject else JsonObject()

    companion object {
        private val lock = Any()
        private val gson = Gson()
        private lateinit var context: Context

        @JvmStatic
        fun init(context: Context) {
            this.context = context.applicationContext
        }

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = synchronized(lock) {
            val file = File(context.filesDir, configuration.fileName)
            if (!file.exists() && configuration.assetFile != null) {
                context.assets.open(configuration.assetFile).use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            Realm(file)
        }
    }
}

interface RealmModel

abstract class RealmObject : RealmModel

class RealmQuery<T : RealmModel>(private val realm: Realm, private val clazz: Class<T>) {
    fun findAll(): RealmResults<T> = RealmResults(realm.findAll(clazz))
}

class RealmResults<T>(items: List<T>) : List<T> by items

class RealmConfiguration private constructor(
    val fileName: String,
    val assetFile: String?,
    val schemaVersion: Long
) {
    class Builder {
        private var schemaVersion = 0L
        private var assetFile: String? = null

        fun schemaVersion(version: Long) = apply { schemaVersion = version }
        fun assetFile(assetFile: String) = apply { this.assetFile = assetFile }
        fun build() = RealmConfiguration(DEFAULT_REALM_NAME, assetFile, schemaVersion)
    }

    companion object {
        const val DEFAULT_REALM_NAME = "default.realm"
    }
}
