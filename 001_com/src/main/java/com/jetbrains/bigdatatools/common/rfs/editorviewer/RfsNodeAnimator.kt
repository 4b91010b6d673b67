package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.SmartDriverRfsTreeModel
import javax.swing.Timer

/**
 * Repaints the root row of [treeModel] while its driver connects, so the loading icon moves.
 */
class RfsNodeAnimator(private val treeModel: SmartDriverRfsTreeModel) : Disposable {
  var repainter: (Driver, RfsPath) -> Unit = { _, _ -> }

  private val timer = Timer(100) {
    val root = treeModel.root
    if (root.isLoading()) repainter(treeModel.driver, root.rfsPath)
  }.apply { start() }

  override fun dispose() {
    timer.stop()
  }
}
