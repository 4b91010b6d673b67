// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.refactoring.changeSignature;

import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.jetbrains.python.psi.PyFunction;

public class PyChangeInfo implements ChangeInfo {
  private final PyFunction method;

  public PyChangeInfo(PyFunction method) {
    this.method = method;
  }

  public PyFunction getMethod() {
    return method;
  }
}
