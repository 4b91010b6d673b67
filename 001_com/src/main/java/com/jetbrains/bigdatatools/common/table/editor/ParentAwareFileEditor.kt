/*
 * Declares one no-argument callback, onComponentAdded, that implementers must supply.
 */
package com.jetbrains.bigdatatools.common.table.editor

interface ParentAwareFileEditor {
  fun onComponentAdded()
}
