/*
 * Awaits the component's unsaved-change commit, then calls clearAllOutputs with the note's id.
 */
package com.intellij.bigdatatools.zeppelin.controllers.remote

class ClearAllOutputTask(private val component: SynchronizeRemoteNoteComponent) {
  suspend operator fun invoke() {
    component.commitUnsavedChangesInner()
    component.api.clearAllOutputs(component.note.id)
  }
}
