// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.jetbrains.python.psi.PyElement;

import javax.swing.Icon;
import java.util.Arrays;

/** A Python element in a structure view: its name, and its Python children as its nodes. */
public class PyStructureViewElement implements StructureViewTreeElement {
  private final PyElement element;

  public PyStructureViewElement(PyElement element) {
    this.element = element;
  }

  @Override
  public Object getValue() {
    return element;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return element.getName();
      }

      @Override
      public String getLocationString() {
        return null;
      }

      @Override
      public Icon getIcon(boolean open) {
        return null;
      }
    };
  }

  @Override
  public StructureViewTreeElement[] getChildren() {
    return Arrays.stream(element.getChildren()).filter(it -> it instanceof PyElement)
      .map(it -> new PyStructureViewElement((PyElement)it)).toArray(StructureViewTreeElement[]::new);
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }
}
