// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

public class NonEmptyInputValidator implements InputValidator {
  @Override
  public boolean checkInput(String inputString) {
    return inputString != null && !inputString.isBlank();
  }

  @Override
  public boolean canClose(String inputString) {
    return checkInput(inputString);
  }
}
