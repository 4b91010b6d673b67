// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components.fields;

import java.util.ArrayList;
import java.util.List;

/** A text field that can show extensions (such as an expand button) at its end. */
public class ExpandableTextField extends ExtendableTextField {
  private boolean myMonospaced;
  // No initializer: JTextField's constructor already sets the text, which may ask for the extensions.
  private List<Extension> myExtensions;

  public ExpandableTextField() {
    super("", 0);
  }

  public boolean isMonospaced() {
    return myMonospaced;
  }

  public void setMonospaced(boolean monospaced) {
    myMonospaced = monospaced;
  }

  public List<Extension> getExtensions() {
    if (myExtensions == null) myExtensions = new ArrayList<>();
    return myExtensions;
  }

  public void setExtensions(List<? extends Extension> extensions) {
    myExtensions = new ArrayList<>(extensions);
  }

  protected List<Extension> createExtensions() {
    return new ArrayList<>();
  }
}
