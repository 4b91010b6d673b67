// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

/** Registered in plugin.xml as lang.fileViewProviderFactory for a language: the view provider of its files. */
public interface FileViewProviderFactory {
  FileViewProvider createFileViewProvider(VirtualFile file, Language language, PsiManager manager, boolean eventSystemEnabled);
}
