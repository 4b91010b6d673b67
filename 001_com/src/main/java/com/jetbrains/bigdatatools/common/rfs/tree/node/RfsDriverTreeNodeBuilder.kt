package com.jetbrains.bigdatatools.common.rfs.tree.node

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

/**
 * Builds the tree node of a path; drivers with their own kind of nodes override [createNode].
 */
open class RfsDriverTreeNodeBuilder {
  open fun createNode(project: Project, path: RfsPath, driver: Driver): DriverFileRfsTreeNode = DriverFileRfsTreeNode(project, path, driver)
}
