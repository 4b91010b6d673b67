/*
 * Commits unsaved edits, then stops all paragraphs of the note via the API.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

suspend fun SynchronizeRemoteNoteComponent.stopAll() {
  commitUnsavedChangesInner()
  api.stopAllParagraphs(note.id)
}
