// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.codeInsight.imports;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyImportElement;

/**
 * A place to import a name from: the element the name would mean, its file, an import of the importing file that
 * already names its module (or null) and the module's dotted name (or null), with the name to import it as (or null).
 */
public class ImportCandidateHolder {
  private final PsiElement importable;
  private final PsiFile file;
  private final PyImportElement importElement;
  private final QualifiedName path;
  private final String asName;

  public ImportCandidateHolder(PsiElement importable, PsiFile file, PyImportElement importElement, QualifiedName path, String asName) {
    this.importable = importable;
    this.file = file;
    this.importElement = importElement;
    this.path = path;
    this.asName = asName;
  }

  public PsiElement getImportable() { return importable; }
  public PsiFile getFile() { return file; }
  public PyImportElement getImportElement() { return importElement; }
  public QualifiedName getPath() { return path; }
  public String getAsName() { return asName; }
}
