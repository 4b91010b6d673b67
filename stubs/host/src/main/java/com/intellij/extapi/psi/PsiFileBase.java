// Stand-in for the IDE host, written from this project's calls.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

/** A file of a language, over the text its view provider holds. */
public abstract class PsiFileBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  public abstract FileType getFileType();

  @Override
  public FileViewProvider getViewProvider() { return myViewProvider; }

  @Override
  public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }

  @Override
  public String getName() { return getVirtualFile().getName(); }

  @Override
  public Project getProject() { return myViewProvider.getManager().getProject(); }

  @Override
  public Language getLanguage() { return myLanguage; }

  @Override
  public PsiFile getContainingFile() { return this; }

  @Override
  public String getText() { return myViewProvider.getDocument() == null ? "" : myViewProvider.getDocument().getText(); }

  @Override
  public TextRange getTextRange() { return new TextRange(0, getText().length()); }

  /**
   * Always true in this stub, while the IDE's files report false once their virtual file is no
   * longer valid.
   */
  @Override
  public boolean isValid() { return true; }
}
