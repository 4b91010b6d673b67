/*
 * Wraps one shared Moshi instance, with Kotlin reflection adapters added last as the fallback, to
 * turn objects into JSON and to read JSON back into classes, lists or plain maps, lists and
 * values.
 */
package com.jetbrains.bigdatatools.common.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.Buffer
import java.lang.reflect.Type

object BdtJson {
  private val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

  fun toJson(obj: Any?, prettify: Boolean = false, indent: String = "  "): String {
    // A null object becomes the JSON literal null without going through Moshi.
    if (obj == null) return "null"
    @Suppress("UNCHECKED_CAST")
    // Moshi has adapters for the collection interfaces only, not for classes such as LinkedHashMap or ArrayList.
    val type = when (obj) {
      is Map<*, *> -> Map::class.java
      is List<*> -> List::class.java
      else -> obj.javaClass
    }
    var adapter = moshi.adapter(type as Class<Any>)
    // The indent string applies to every nesting level.
    if (prettify) adapter = adapter.indent(indent)
    return adapter.toJson(obj)
  }

  /**
   * Throws when the text is not valid JSON for the class, or when it decodes to null.
   */
  fun <T> fromJsonToClass(text: String, clazz: Class<T>): T =
    moshi.adapter(clazz).fromJson(text) ?: throw IllegalArgumentException("JSON holds null where ${clazz.simpleName} is expected")

  /**
   * Any failure gives null, so callers cannot tell malformed JSON from a JSON null.
   */
  fun <T> fromJsonToClassIfCan(text: String, clazz: Class<T>): T? = try {
    moshi.adapter(clazz).fromJson(text)
  }
  catch (e: Exception) {
    null
  }

  fun <T> fromJsonArray(json: String, clazz: Class<T>): List<T> {
    val adapter: JsonAdapter<List<T>> = moshi.adapter(Types.newParameterizedType(List::class.java, clazz))
    // A JSON null reads as an empty list.
    return adapter.fromJson(json) ?: emptyList()
  }

  fun <T> fromValueObjListToClassList(list: List<*>?, clazz: Class<T>): List<T> {
    val adapter = moshi.adapter(clazz)
    // Each element is an already parsed value, such as a map. A null list is treated as empty, and
    // elements that convert to null are dropped.
    return list.orEmpty().mapNotNull { adapter.fromJsonValue(it) }
  }

  /**
   * Reads through an okio buffer filled with the text as UTF-8, into any reflected type, including
   * generic ones.
   */
  internal fun fromJson(text: String, type: Type): Any? = moshi.adapter<Any?>(type).fromJson(Buffer().writeUtf8(text))
}
