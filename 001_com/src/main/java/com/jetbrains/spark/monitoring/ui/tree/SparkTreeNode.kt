/*
 * Common base for tree nodes that keep a reference to their JTree.
 */
package com.jetbrains.spark.monitoring.ui.tree

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

abstract class SparkTreeNode(val tree: JTree) : DefaultMutableTreeNode()
