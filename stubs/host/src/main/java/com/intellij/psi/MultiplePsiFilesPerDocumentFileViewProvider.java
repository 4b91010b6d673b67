// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

/** Files of several languages over one document; each is built again by createFile when the document's text changed. */
public abstract class MultiplePsiFilesPerDocumentFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Map<Language, PsiFile> myFiles = new HashMap<>();
  private String myParsedText;

  protected MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    myManager = manager;
    myFile = file;
  }

  @Override
  public PsiManager getManager() { return myManager; }

  @Override
  public VirtualFile getVirtualFile() { return myFile; }

  @Override
  public Document getDocument() { return FileDocumentManager.getInstance().getDocument(myFile); }

  /** The text the files are built from: the document's. */
  public String getText() {
    Document document = getDocument();
    return document == null ? "" : document.getText();
  }

  /** The text the file of the language is read from: the document's; a provider may give each language its own. */
  public CharSequence getContents(Language language) { return getText(); }

  @Override
  public synchronized PsiFile getPsi(Language language) {
    String text = getText();
    if (!text.equals(myParsedText)) {
      myFiles.clear();
      myParsedText = text;
    }
    if (!myFiles.containsKey(language)) myFiles.put(language, getLanguages().contains(language) ? createFile(language) : null);
    return myFiles.get(language);
  }

  protected abstract PsiFile createFile(Language language);

  /** Makes the file the one of its language for the current text (until the text changes). */
  public synchronized void forceCachedPsi(PsiFile file) {
    getPsi(getBaseLanguage());
    myFiles.put(file.getLanguage(), file);
  }

  @Override
  public PsiElement findElementAt(int offset, Language language) {
    PsiElement element = getPsi(language);
    if (element == null) return null;
    while (true) {
      PsiElement inner = null;
      for (PsiElement child : element.getChildren()) {
        TextRange range = child.getTextRange();
        if (range != null && range.getStartOffset() <= offset && offset < range.getEndOffset()) inner = child;
      }
      if (inner == null) return element;
      element = inner;
    }
  }
}
