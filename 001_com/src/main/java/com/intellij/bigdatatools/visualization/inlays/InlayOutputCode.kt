package com.intellij.bigdatatools.visualization.inlays

/**
 * The outcome a paragraph's result reports with its messages (the server's result code).
 */
enum class InlayOutputCode {
  SUCCESS,
  INCOMPLETE,
  ERROR,
  KEEP_PREVIOUS_RESULT
}
