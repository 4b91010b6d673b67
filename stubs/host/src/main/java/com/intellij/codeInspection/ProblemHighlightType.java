// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, WARNING, ERROR, WEAK_WARNING, INFORMATION
}
