// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

/** A check box with a text. */
public class CheckBox extends JBCheckBox {
  public CheckBox(String text) {
    super(text);
  }

  public CheckBox(String text, Boolean selected) {
    super(text);
    setSelected(Boolean.TRUE.equals(selected));
  }
}
