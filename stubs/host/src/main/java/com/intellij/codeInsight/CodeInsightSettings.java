// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight;

/** Editing settings of the application. */
public class CodeInsightSettings {
  public static final int NO_REFORMAT = 1;
  public static final int INDENT_BLOCK = 2;
  private static final CodeInsightSettings ourInstance = new CodeInsightSettings();

  public int REFORMAT_ON_PASTE = INDENT_BLOCK;

  public static CodeInsightSettings getInstance() {
    return ourInstance;
  }
}
