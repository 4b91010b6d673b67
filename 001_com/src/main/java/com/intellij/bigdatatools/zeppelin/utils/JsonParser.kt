/*
 * Converts a Gson JsonObject into a map with String keys, using an anonymous TypeToken to keep the
 * generic type.
 */
package com.intellij.bigdatatools.zeppelin.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

object JsonParser {
  fun fromJsonObjectToMap(jsonObject: JsonObject): Map<String, Any> =
    Gson().fromJson(jsonObject, object : TypeToken<Map<String, Any>>() {}.type)
}
