// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.pom.Navigatable;

/** An element of a file's structure: what it stands for ([getValue]) and where it navigates. */
public interface StructureViewTreeElement extends TreeElement, Navigatable {
  Object getValue();
}
