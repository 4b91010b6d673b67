// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

/** A file whose text holds parts of other languages (template data) beside its base language. */
public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  Language getTemplateDataLanguage();
}
