/*
 * String keys for the JSON fields of notes and their cells, kept as constants so that readers and
 * writers use the same names.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

object NotebookSchema {
  const val syncStatus = "syncStatus"
  const val dateUpdated: String = "dateUpdated"
  const val dateCreated: String = "dateCreated"
  const val dateStarted: String = "dateStarted"
  const val dateFinished: String = "dateFinished"
  const val user: String = "user"
  const val angularObjects: String = "angularObjects"

  // region Notebook Schema
  const val noteId = "id"
  const val title: String = "title"
  const val editorHide: String = "editorHide"
  const val tableHide: String = "tableHide"
  const val cellConfig: String = "config"

  const val noteName = "name"
  const val notePath = "path"

  // endregion
  // region Notebook Cell Schema
  const val cellId: String = "id"
  /**
   * Holds the same key as syncStatus, so either constant reads the same field.
   */
  const val isSynced: String = "syncStatus"
  const val cellStatus: String = "status"
  const val cellSource: String = "source"
  const val cellSettings: String = "settings"
  const val cellApps: String = "apps"
  const val titleVisible: String = "title"
  const val cellFieldName = "paragraphs"
  const val cellText: String = "text"
  const val results = "results"
  const val cellMetadata = "bdtMeta"
  // endregion
}
