// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

/** The PSI files of one file's text, one for each of its languages. */
public interface FileViewProvider {
  PsiManager getManager();

  VirtualFile getVirtualFile();

  Document getDocument();

  Language getBaseLanguage();

  Set<Language> getLanguages();

  /** The file of the language; null for a language the file's text does not hold or that has no PSI here. */
  PsiFile getPsi(Language language);

  /** The innermost element at the offset in the file of the language. */
  PsiElement findElementAt(int offset, Language language);
}
