// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.codeInsight.imports;

import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyImportElement;

import java.util.ArrayList;
import java.util.List;

/** The fix of an unresolved Python name: imports it from one of its candidates through {@link #createAction}. */
public class AutoImportQuickFix implements LocalQuickFix, PriorityAction {
  private final PsiElement startElement;
  private final Class<? extends PsiReference> referenceType;
  private final String nameToImport;
  private final boolean useQualifiedImport;
  private final List<ImportCandidateHolder> candidates = new ArrayList<>();

  public AutoImportQuickFix(PsiElement startElement, Class<? extends PsiReference> referenceType, String nameToImport,
                            boolean useQualifiedImport) {
    this.startElement = startElement;
    this.referenceType = referenceType;
    this.nameToImport = nameToImport;
    this.useQualifiedImport = useQualifiedImport;
  }

  public PsiElement getStartElement() { return startElement; }
  public Class<? extends PsiReference> getReferenceType() { return referenceType; }
  public String getNameToImport() { return nameToImport; }
  public boolean isUseQualifiedImport() { return useQualifiedImport; }
  public List<ImportCandidateHolder> getCandidates() { return candidates; }

  public void addImport(PsiElement importable, PsiFile file, PyImportElement importElement, QualifiedName path, String asName) {
    candidates.add(new ImportCandidateHolder(importable, file, importElement, path, asName));
  }

  public String getText() {
    return "Import '" + nameToImport + "'";
  }

  @Override
  public String getFamilyName() {
    return "Import";
  }

  public boolean isAvailable() {
    return startElement.isValid() && !candidates.isEmpty();
  }

  public void applyFix() {
    if (!isAvailable()) return;
    ImportFromExistingAction action = createAction();
    if (action != null) action.execute();
  }

  /** The import at the top of the file's code. */
  public ImportFromExistingAction createAction() {
    return new ImportFromExistingAction(startElement, candidates, nameToImport, null, useQualifiedImport, false);
  }

  @Override
  public Priority getPriority() {
    return Priority.HIGH;
  }
}
