// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;

import java.util.LinkedList;

/** The names Python code imports elements by. */
public final class QualifiedNameFinder {
  private QualifiedNameFinder() {
  }

  /**
   * The dotted name of the module that holds the element (the element itself when it is a module): its file's name
   * after the packages above it, the folders that hold an __init__.py. Null for an element of no file on disk. The
   * file that imports it ({@code foothold}) does not change the name here.
   */
  public static QualifiedName findCanonicalImportPath(PsiElement symbol, PsiElement foothold) {
    PsiFile file = symbol instanceof PsiFile ? (PsiFile)symbol : symbol.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    LinkedList<String> components = new LinkedList<>();
    if (!virtualFile.getName().equals("__init__.py")) components.add(virtualFile.getNameWithoutExtension());
    for (VirtualFile dir = virtualFile.getParent(); dir != null && dir.findChild("__init__.py") != null; dir = dir.getParent()) {
      components.addFirst(dir.getName());
    }
    return components.isEmpty() ? null : QualifiedName.fromComponents(components);
  }
}
