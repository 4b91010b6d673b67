// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor.ex.util;

import java.awt.Font;

public final class EditorUtil {
  private EditorUtil() {
  }

  public static Font getEditorFont() {
    return new Font(Font.MONOSPACED, Font.PLAIN, 13);
  }
}
