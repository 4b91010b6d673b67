// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.inspections;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyDocStringOwner;
import com.jetbrains.python.psi.PyFile;

/** Lets a plug-in relax the Python inspections (extension point Pythonid.inspectionExtension). */
public abstract class PyInspectionExtension {
  public static final ExtensionPointName<PyInspectionExtension> EP_NAME = ExtensionPointName.create("Pythonid.inspectionExtension");

  public boolean ignoreMissingDocstring(PyDocStringOwner docStringOwner) {
    return false;
  }

  public boolean ignoreInterpreterWarnings(PyFile file) {
    return false;
  }

  public Boolean overrideUnresolvedReferenceInspection(PsiFile file) {
    return null;
  }
}
