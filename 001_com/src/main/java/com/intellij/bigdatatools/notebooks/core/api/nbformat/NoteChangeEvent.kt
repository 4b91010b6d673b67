/*
 * A notebook event naming the changed fields; the set can be replaced after creation.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

data class NoteChangeEvent(val notebook: BasicNotebook, var changedFields: Set<String>) : NotebookEvent() {
  override fun toString(): String {
    return "Note Changed. changed fields: ${changedFields}"
  }
}
