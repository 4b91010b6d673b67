// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.codeInsight.imports;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyElement;

import java.util.List;

/**
 * Imports a name from the first of its candidates (the host shows no list to choose from) with a statement on a line
 * of its own before {@code insertBefore}, or before the first Python element of the file when that is null:
 * "from path import name" ("import module" for a top-level module, "as" the candidate's name when it has one); a
 * qualified import reads "import path" and qualifies the reference with the path instead. The edit goes to the
 * document of the reference's file, from whose text the host builds the PSI again. Imports are top-level only.
 */
public class ImportFromExistingAction {
  private final PsiElement target;
  private final List<ImportCandidateHolder> sources;
  private final String name;
  private final PsiElement insertBefore;
  private final boolean useQualifiedImport;

  public ImportFromExistingAction(PsiElement target, List<ImportCandidateHolder> sources, String name, PsiElement insertBefore,
                                  boolean useQualifiedImport, boolean importLocally) {
    this.target = target;
    this.sources = sources;
    this.name = name;
    this.insertBefore = insertBefore;
    this.useQualifiedImport = useQualifiedImport;
  }

  /** False when there was nothing to import from or no document to edit. */
  public boolean execute() {
    if (sources.isEmpty()) return false;
    ImportCandidateHolder candidate = sources.get(0);
    QualifiedName path = candidate.getPath() != null ? candidate.getPath()
                         : candidate.getImportElement() != null ? candidate.getImportElement().getImportedQName() : null;
    PsiFile file = target.getContainingFile();
    Document document = file == null ? null : file.getViewProvider() != null ? file.getViewProvider().getDocument()
                                                                              : FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
    if (path == null || document == null) return false;

    boolean module = candidate.getImportable() instanceof PsiFile;
    String statement;
    String reference = null;
    if (useQualifiedImport) {
      statement = "import " + path;
      reference = module ? path.toString() : path + "." + name;
    }
    else {
      statement = module && path.getComponentCount() == 1 ? "import " + path
                  : "from " + (module ? path.removeLastComponent() : path) + " import " + (module ? path.getLastComponent() : name);
      if (candidate.getAsName() != null) statement += " as " + candidate.getAsName();
    }

    PsiElement anchor = insertBefore;
    if (anchor == null) {
      for (PsiElement child : file.getChildren()) {
        if (child instanceof PyElement) {
          anchor = child;
          break;
        }
      }
    }
    StringBuilder text = new StringBuilder(document.getText());
    int at = anchor == null ? text.length() : anchor.getTextRange().getStartOffset();
    if (reference != null) {
      TextRange range = target.getTextRange();
      text.replace(range.getStartOffset(), range.getEndOffset(), reference);
      if (range.getStartOffset() < at) at += reference.length() - range.getLength();
    }
    text.insert(at, statement + "\n");
    ApplicationManager.getApplication().runWriteAction(() -> document.setText(text));
    return true;
  }
}
