// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.projectView.impl;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.TreeModel;

/** The tree of a project view pane. */
public class ProjectViewTree extends Tree {
  public ProjectViewTree(TreeModel model) {
    super(model);
    setCellRenderer(new ProjectViewRenderer());
  }
}
