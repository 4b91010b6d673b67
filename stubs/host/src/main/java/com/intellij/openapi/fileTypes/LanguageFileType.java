// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

/** The type of the files of a language: the host asks the language's view provider factory for their PSI. */
public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;

  protected LanguageFileType(Language language) {
    myLanguage = language;
  }

  public final Language getLanguage() {
    return myLanguage;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
