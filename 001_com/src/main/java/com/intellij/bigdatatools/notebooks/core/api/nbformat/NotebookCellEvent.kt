/*
 * Base for events about one cell, carrying both its notebook and the cell itself.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

abstract class NotebookCellEvent : NotebookEvent() {
  abstract val notebook: BasicNotebook

  abstract val cell: NotebookCell
}
