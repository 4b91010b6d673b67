// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

/** A text field holding an integer; text that is no number reads as 0. */
public class IntegerField extends JBTextField {
  public IntegerField() {
    setValue(0);
  }

  public int getValue() {
    try {
      return Integer.parseInt(getText().trim());
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  public void setValue(int value) {
    setText(String.valueOf(value));
  }
}
