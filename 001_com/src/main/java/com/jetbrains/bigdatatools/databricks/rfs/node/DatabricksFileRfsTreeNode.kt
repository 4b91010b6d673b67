package com.jetbrains.bigdatatools.databricks.rfs.node

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver

/**
 * A node of the Databricks tree: the Workspace and DBFS roots and what is under them, always of the combined driver.
 */
class DatabricksFileRfsTreeNode(project: Project, rfsPath: RfsPath, driver: DatabricksDriver) : DriverFileRfsTreeNode(project, rfsPath, driver)
