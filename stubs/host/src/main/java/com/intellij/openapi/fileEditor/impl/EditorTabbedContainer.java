// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import javax.swing.JComponent;

/** The tabs of an editor window. */
public final class EditorTabbedContainer {
  private final JComponent myComponent;

  public EditorTabbedContainer(JComponent component) {
    myComponent = component;
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
