// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

/** The Python language version a file or interpreter speaks. */
public enum LanguageLevel {
  PYTHON27, PYTHON3;

  public boolean isPython2() {
    return this == PYTHON27;
  }

  public boolean isPy3K() {
    return this == PYTHON3;
  }
}
