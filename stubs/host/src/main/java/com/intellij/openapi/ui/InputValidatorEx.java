// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

public interface InputValidatorEx {
  String getErrorText(String inputString);
}
