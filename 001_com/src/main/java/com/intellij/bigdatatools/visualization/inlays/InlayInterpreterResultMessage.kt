/*
 * One result message: its string data and its type, which defaults to NULL.
 */
package com.intellij.bigdatatools.visualization.inlays

open class InlayInterpreterResultMessage(val type: InlayInterpreterResultType = InlayInterpreterResultType.NULL, val data: String)
