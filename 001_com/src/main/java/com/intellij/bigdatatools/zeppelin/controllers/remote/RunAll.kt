/*
 * Commits unsaved edits, then runs all the note's cells through the API.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

suspend fun SynchronizeRemoteNoteComponent.runAll() {
  commitUnsavedChangesInner()
  api.runAll(note.id, note.cells)
}
