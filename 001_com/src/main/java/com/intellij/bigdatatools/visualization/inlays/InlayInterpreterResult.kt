/*
 * Pairs one output code with the list of messages a result holds.
 */
package com.intellij.bigdatatools.visualization.inlays

data class InlayInterpreterResult(val code: InlayOutputCode, val msgs: List<InlayInterpreterResultMessage>)
