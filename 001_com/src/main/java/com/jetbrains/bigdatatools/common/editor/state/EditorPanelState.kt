/*
 * One display mode of an editor panel, with tab title and entry/exit hooks.
 */
package com.jetbrains.bigdatatools.common.editor.state

interface EditorPanelState {
  fun tabTitle(): String

  fun isValid(): Boolean
  fun enterState()
  fun exitState()
}
