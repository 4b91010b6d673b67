package com.jetbrains.bigdatatools.table.editor

/**
 * Implemented by editors that need a hook once their parent's component is added.
 */
interface ParentAwareFileEditor {
  /**
   * Called after the parent editor's component has been added.
   */
  fun onComponentAdded()
}
