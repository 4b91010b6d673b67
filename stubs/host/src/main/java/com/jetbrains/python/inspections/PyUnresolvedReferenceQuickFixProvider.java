// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiReference;

import java.util.List;

/**
 * Adds to, or changes, the fixes offered for an unresolved Python reference (extension point
 * Pythonid.unresolvedReferenceQuickFixProvider). The host has no Python inspections, so only a caller of the point asks.
 */
public interface PyUnresolvedReferenceQuickFixProvider {
  ExtensionPointName<PyUnresolvedReferenceQuickFixProvider> EP_NAME =
    ExtensionPointName.create("Pythonid.unresolvedReferenceQuickFixProvider");

  void registerQuickFixes(PsiReference reference, List<LocalQuickFix> existing);
}
