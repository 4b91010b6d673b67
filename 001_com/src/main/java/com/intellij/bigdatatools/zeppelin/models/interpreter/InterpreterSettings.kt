package com.intellij.bigdatatools.zeppelin.models.interpreter

import com.google.gson.JsonObject

/**
 * An interpreter setting of the server (`/api/interpreter/setting`): its id, name, group, the raw JSON and its dependencies.
 */
data class InterpreterSettings(val id: String, val name: String, val group: String, val status: String?, val json: JsonObject,
                               val dependencies: List<ZepDependency> = emptyList())
