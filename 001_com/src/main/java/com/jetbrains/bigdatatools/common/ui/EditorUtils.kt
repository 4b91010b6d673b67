/*
 * Supplies the editor customizations for viewer editors: a monospace font, returned as a new list
 * on each read.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.ui.EditorCustomization
import com.intellij.ui.MonospaceEditorCustomization

object EditorUtils {
  val viewerEditorCustomizations: List<EditorCustomization>
    get() = listOf(MonospaceEditorCustomization.getInstance())
}
