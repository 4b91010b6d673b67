/*
 * Callback that receives notebook events through its single onEvent method.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

interface NotebookChangeListener {
  fun onEvent(notebookEvent: NotebookEvent)
}
