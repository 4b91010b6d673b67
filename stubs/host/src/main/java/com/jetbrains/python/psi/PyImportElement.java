// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

/** One name of an import statement ("os.path" in "import os.path"). */
public interface PyImportElement extends PyElement {
  QualifiedName getImportedQName();
}
