/*
 * Immutable record of one notebook: its identity, language, version and ordered command cells.
 */
package com.jetbrains.bigdatatools.databricks.converter.model

data class DbcNote(val version: String, val name: String, val language: String, val origId: Long, val guid: String, val commands: List<DbcCell>)
