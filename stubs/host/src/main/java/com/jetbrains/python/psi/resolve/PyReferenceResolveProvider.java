// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

/** Resolves names the Python resolver does not know (extension point Pythonid.pyReferenceResolveProvider). */
public interface PyReferenceResolveProvider {
  ExtensionPointName<PyReferenceResolveProvider> EP_NAME = ExtensionPointName.create("Pythonid.pyReferenceResolveProvider");

  List<RatedResolveResult> resolveName(PyQualifiedExpression element, TypeEvalContext context);
}
