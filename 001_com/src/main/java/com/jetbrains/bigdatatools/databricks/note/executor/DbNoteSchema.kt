/*
 * Holds the key sent with note change notifications when the default language changes.
 */
package com.jetbrains.bigdatatools.databricks.note.executor

object DbNoteSchema {
  const val NOTE_LANGUAGE = "dbNoteLanguage"

}
