/*
 * Base of notebook events, with a mutable flag that marks the last event of a batch and is false
 * by default.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

abstract class NotebookEvent {
  var isLastInBatch: Boolean = false
}
