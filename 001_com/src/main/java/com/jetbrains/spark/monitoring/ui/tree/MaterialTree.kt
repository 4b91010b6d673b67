/*
 * Swing tree that can be registered as a Disposable; dispose does nothing.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.intellij.openapi.Disposable
import com.intellij.ui.treeStructure.Tree

class MaterialTree : Tree(), Disposable {
  override fun dispose() {}
}
