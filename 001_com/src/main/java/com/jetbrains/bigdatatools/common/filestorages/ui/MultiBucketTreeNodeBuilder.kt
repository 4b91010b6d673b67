/*
 * Node builder that creates a BucketRfsTreeNode for paths MultiBucketUtils identifies as buckets,
 * and the default driver node for all other paths.
 */
package com.jetbrains.bigdatatools.common.filestorages.ui

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder

class MultiBucketTreeNodeBuilder : RfsDriverTreeNodeBuilder() {

  override fun createNode(project: Project, path: RfsPath, driver: Driver): DriverFileRfsTreeNode {
    // This check decides which node class, and so which icon and tooltip logic, the tree uses.
    return if (MultiBucketUtils.isBucket(path)) {
      BucketRfsTreeNode(project, path, driver)
    }
    else {
      super.createNode(project, path, driver)
    }
  }
}
