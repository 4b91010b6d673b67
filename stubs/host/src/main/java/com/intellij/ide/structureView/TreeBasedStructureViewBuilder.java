// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;

/** A structure view shown as the tree of its model. */
public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract StructureViewModel createStructureViewModel(Editor editor);
}
