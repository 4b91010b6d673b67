// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** A node of a tree with a name and an icon, refreshed by update(). */
public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;
  protected String myName;
  protected Icon myClosedIcon;

  public NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor<?> getParentDescriptor() {
    return myParentDescriptor;
  }

  public final Project getProject() {
    return myProject;
  }

  public String getName() {
    return myName;
  }

  public Icon getIcon() {
    return myClosedIcon;
  }

  /** Returns true when the presentation changed. */
  public abstract boolean update();

  public abstract E getElement();

  @Override
  public String toString() {
    return myName;
  }
}
