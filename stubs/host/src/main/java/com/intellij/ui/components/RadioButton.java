// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

public class RadioButton extends JBRadioButton {
  public RadioButton(String text) {
    super(text);
  }
}
