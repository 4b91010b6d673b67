/*
 * Null-tolerant Gson helpers for reading and writing chart settings JSON. Getters return null or a
 * fallback when a member is missing or has another JSON type, and getOrCreate helpers attach a new
 * empty object or array in place. The optSet writers remove a key instead of storing an empty
 * value, so a missing key stands for the default.
 */
package com.intellij.bigdatatools.visualization.charts.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings

fun JsonObject.getAsJsonObjectOrNull(memberName: String): JsonObject? =
  if (has(memberName) && get(memberName).isJsonObject) getAsJsonObject(memberName) else null

fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) this as JsonObject else null

fun JsonObject.getAsStringOrNull(memberName: String): String? =
  if (has(memberName) && get(memberName).isJsonPrimitive) get(memberName).asString else null

fun JsonObject.getAsJsonArrayOrNull(memberName: String): JsonArray? =
  if (has(memberName) && get(memberName).isJsonArray) getAsJsonArray(memberName) else null

/**
 * A member that is missing or is not an object is replaced by a new empty object, which later
 * writes then fill.
 */
fun JsonObject.getOrCreateJsonObject(memberName: String): JsonObject {
  return getAsJsonObjectOrNull(memberName) ?: JsonObject().also {
    add(memberName, it)
  }
}

fun JsonObject.getOrCreateJsonArray(memberName: String): JsonArray {
  return getAsJsonArrayOrNull(memberName) ?: JsonArray().also {
    add(memberName, it)
  }
}

fun JsonObject.optString(key: String): String? {
  // A missing key gives null. A primitive of another kind, such as a number requested as a string,
  // gives null or the fallback.
  val value = get(key) as JsonPrimitive?
  return if (value != null && value.isString) value.asString else null
}

fun JsonObject.optBoolean(key: String): Boolean {
  val value = get(key) as JsonPrimitive?
  return if (value != null && value.isBoolean) value.asBoolean else false
}

fun JsonObject.optBoolean(key: String, fallback: Boolean): Boolean {
  val value = get(key) as JsonPrimitive?
  return if (value != null && value.isBoolean) value.asBoolean else fallback
}

fun JsonObject.optInt(key: String): Int? {
  val value = get(key) as JsonPrimitive?
  return if (value != null && value.isNumber) value.asInt else null
}

fun JsonObject.optInt(key: String, fallback: Int): Int {
  val value = get(key) as JsonPrimitive?
  return if (value != null && value.isNumber) value.asInt else fallback
}

fun JsonObject.optColumnSettings(key: String): ColumnSettings? =
  if (has(key) && get(key).isJsonObject) ColumnSettings(get(key).asJsonObject) else null

fun JsonObject.optColumnSettingsList(key: String): List<ColumnSettings> {
  // Accepts either a single object or an array of objects under the key, so both forms read back
  // as a list.
  if (!has(key)) return emptyList()

  if (get(key).isJsonObject) return listOf(ColumnSettings(get(key).asJsonObject))

  val barsJson = get(key).asJsonArray
  return barsJson.map { ColumnSettings(it.asJsonObject) }
}

fun JsonObject.optSetProperty(key: String, value: Boolean?) {
  // Only true is stored; false and null remove the key, which optBoolean without a fallback reads
  // back as false.
  if (value == true) addProperty(key, value)
  else remove(key)
}

fun JsonObject.optSet(key: String, value: ColumnSettings?) {
  if (value != null) add(key, value.toJson())
  else remove(key)
}

fun JsonObject.optSet(key: String, values: List<ColumnSettings>) {
  // An empty list removes the key, which optColumnSettingsList reads back as an empty list.
  if (values.isEmpty()) remove(key)
  else {
    val jsonArray = JsonArray()
    values.forEach { jsonArray.add(it.toJson()) }
    add(key, jsonArray)
  }
}
