// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import java.awt.datatransfer.StringSelection;

/** Plain text on the clipboard. */
public class TextTransferable extends StringSelection {
  public TextTransferable(CharSequence text) {
    super(text == null ? null : text.toString());
  }
}
