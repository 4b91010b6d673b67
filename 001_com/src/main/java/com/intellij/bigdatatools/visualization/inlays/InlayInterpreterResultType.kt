/*
 * The kinds a result message can declare; NULL is the default kind of a message.
 */
package com.intellij.bigdatatools.visualization.inlays

enum class InlayInterpreterResultType {
  TEXT,
  HTML,
  ANGULAR,
  TABLE,
  IMG,
  SVG,
  NULL,
  NETWORK,
  DATA,
  BOKEH_HTML
}
