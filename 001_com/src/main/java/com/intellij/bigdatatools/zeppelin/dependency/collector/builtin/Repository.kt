package com.intellij.bigdatatools.zeppelin.dependency.collector.builtin

/**
 * A Maven repository of the server (`/api/interpreter/repository`), by its id and URL.
 */
data class Repository(val name: String, val url: String)
