/*
 * Maps each notebook language to a lowercase code and a localized display name.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import org.jetbrains.annotations.Nls

/**
 * Each presentable name is read from DbMessagesBundle when the enum class is first initialized, so
 * it keeps the bundle's text from that moment.
 */
enum class DbNoteLanguage(val code: String, @Nls val presentable: String) {
  SCALA(code = "scala", presentable = DbMessagesBundle.message("note.language.scala")),
  PYTHON(code = "python", presentable = DbMessagesBundle.message("note.language.python")),
  SQL(code = "sql", presentable = DbMessagesBundle.message("note.language.sql")),
  R(code = "r", presentable = DbMessagesBundle.message("note.language.r"));
}
