// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;
import java.util.function.Function;

/** The view provider of a file of one language: the file it holds is the one [create] makes over it. */
public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Language myLanguage;
  private final PsiFile myPsi;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, Language language, Function<FileViewProvider, PsiFile> create) {
    myManager = manager;
    myFile = file;
    myLanguage = language;
    myPsi = create.apply(this);
  }

  @Override
  public PsiManager getManager() { return myManager; }

  @Override
  public VirtualFile getVirtualFile() { return myFile; }

  @Override
  public Document getDocument() { return FileDocumentManager.getInstance().getDocument(myFile); }

  @Override
  public Language getBaseLanguage() { return myLanguage; }

  @Override
  public Set<Language> getLanguages() { return Set.of(myLanguage); }

  @Override
  public PsiFile getPsi(Language language) { return language == myLanguage ? myPsi : null; }

  @Override
  public PsiElement findElementAt(int offset, Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }
}
