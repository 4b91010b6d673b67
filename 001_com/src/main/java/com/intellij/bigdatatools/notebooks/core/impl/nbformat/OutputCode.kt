package com.intellij.bigdatatools.notebooks.core.impl.nbformat

/**
 * How a cell's run ended, as the server reports it with its results.
 */
enum class OutputCode {
  SUCCESS,
  INCOMPLETE,
  ERROR
}
