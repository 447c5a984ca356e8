// Stand-in for Realm (io.realm), whose core runs only on Android devices: a small in-memory store.
//
// Its data is the asset that RealmConfiguration.Builder().assetFile(name) names: a zip holding one
// plain text file per model class, named after the class (Lesson.tsv, Vocabulary.tsv). In each
// file the first line names the model's fields and every further line is one object, its values
// in the same order; values are separated by tabs, and an empty value leaves the field unset.
package io.realm

import android.content.Context
import java.lang.reflect.Field
import java.util.zip.ZipInputStream

abstract class RealmObject

enum class Sort { ASCENDING, DESCENDING }

class RealmConfiguration private constructor(internal val assetFile: String) {
    class Builder {
        private var assetFile = "default.realm"

        fun assetFile(name: String) = apply { assetFile = name }

        fun build() = RealmConfiguration(assetFile)
    }
}

object Realm {
    private lateinit var context: Context
    private var configuration: RealmConfiguration? = null
    private var tables: Map<String, List<List<String>>>? = null
    private val objects = HashMap<Class<*>, List<Any>>()

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun setDefaultConfiguration(configuration: RealmConfiguration) {
        this.configuration = configuration
        tables = null
        objects.clear()
    }

    private fun readTables(): Map<String, List<List<String>>> {
        val result = HashMap<String, List<List<String>>>()
        ZipInputStream(context.assets.open(configuration!!.assetFile)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val lines = zip.bufferedReader().readText().lines().filter { it.isNotEmpty() }
                result[entry.name.substringBefore('.')] = lines.map { it.split('\t') }
                entry = zip.nextEntry
            }
        }
        return result
    }

    internal fun field(model: Class<*>, name: String): Field = model.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Every stored object of the model, in the asset's order; each call yields the same instances.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> all(model: Class<T>): List<T> = objects.getOrPut(model) {
        val rows = (tables ?: readTables().also { tables = it })[model.simpleName] ?: return@getOrPut emptyList()
        val fields = rows.first().map { field(model, it) }
        rows.drop(1).map { values ->
            val item = model.getDeclaredConstructor().newInstance()
            fields.forEachIndexed { i, field ->
                val value = values.getOrNull(i)
                if (!value.isNullOrEmpty()) field.set(item, convert(value, field.type))
            }
            item as Any
        }
    } as List<T>

    private fun convert(value: String, type: Class<*>): Any = when (type) {
        java.lang.Long::class.java, java.lang.Long.TYPE -> value.toLong()
        java.lang.Integer::class.java, java.lang.Integer.TYPE -> value.toInt()
        java.lang.Double::class.java, java.lang.Double.TYPE -> value.toDouble()
        java.lang.Boolean::class.java, java.lang.Boolean.TYPE -> value.toBoolean()
        else -> value
    }
}

/**
 * Conditions joined by or() into groups; an object matches when every condition of some group
 * holds.
 */
class RealmQuery<T : RealmObject>(private val model: Class<T>) {
    private val groups = mutableListOf(mutableListOf<Pair<Field, Any?>>())

    fun equalTo(fieldName: String, value: Any?): RealmQuery<T> {
        groups.last().add(Realm.field(model, fieldName) to value)
        return this
    }

    fun or(): RealmQuery<T> {
        groups.add(mutableListOf())
        return this
    }

    fun findAll(): List<T> = Realm.all(model).filter { item ->
        groups.any { group -> group.all { (field, value) -> same(field.get(item), value) } }
    }

    @Suppress("UNCHECKED_CAST")
    fun findAllSorted(fieldName: String, sort: Sort): List<T> {
        val field = Realm.field(model, fieldName)
        val sorted = findAll().sortedWith(compareBy { field.get(it) as Comparable<Any>? })
        return if (sort == Sort.ASCENDING) sorted else sorted.reversed()
    }

    private fun same(stored: Any?, value: Any?) =
            if (stored is Number && value is Number) stored.toDouble() == value.toDouble() else stored == value
}
