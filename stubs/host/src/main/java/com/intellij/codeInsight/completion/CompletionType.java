// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART
}
