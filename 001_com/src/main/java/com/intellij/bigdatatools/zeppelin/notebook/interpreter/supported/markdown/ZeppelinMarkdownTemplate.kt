/*
 * Declares the template data element type for Markdown paragraphs, so content under the Markdown
 * source element type is parsed as Markdown inside a Zeppelin note.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.markdown

import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.ZeppelinTemplateDataElementType
import com.intellij.lang.Language
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import org.intellij.plugins.markdown.lang.MarkdownLanguage

class ZeppelinMarkdownTemplate : ZeppelinTemplateDataElementType("ZEPPELIN_MARKDOWN_TEMPLATE", MarkdownElementTypes.source) {
  /**
   * Always returns Markdown, whatever the view provider is, including null.
   */
  override fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider?): Language = MarkdownLanguage.INSTANCE
}
