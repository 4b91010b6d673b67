// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

public interface PsiType {
  /** The fully qualified type with its type arguments, e.g. java.util.List<java.lang.String>. */
  String getCanonicalText();
}
