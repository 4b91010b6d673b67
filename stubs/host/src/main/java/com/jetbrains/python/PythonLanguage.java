// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python;

import com.intellij.lang.Language;

public final class PythonLanguage extends Language {
  public static final PythonLanguage INSTANCE = new PythonLanguage();

  private PythonLanguage() {
    super("Python");
  }

  public static PythonLanguage getInstance() {
    return INSTANCE;
  }
}
