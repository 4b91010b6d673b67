/*
 * Builds a notebook output, and build may return null instead of an output.
 */
package com.intellij.bigdatatools.notebooks.core.api.nbformat

interface NotebookOutputBuilder {
  fun build(): NotebookOutput?
}
