/*
 * Turns a search hit into plain text, writes it into an editor and marks the query words in it.
 * The header and body are joined into one string. A highlighter is chosen from the interpreter
 * prefix at the start of that string. The document and its marks are then replaced inside one
 * write action.
 */
package com.jetbrains.bigdatatools.common.rfs.search

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import java.util.regex.Matcher
import java.util.regex.Pattern

object BdtFullTextSearchEditorHelper {

  /**
   * Order matters: the first pattern that finds a match wins, and ^ anchors each one to the start
   * of the text. For example, "%spark.sql" matches the sql pattern, since "spark." fills the
   * optional group and "s" fills \w.
   */
  private val patternToFileType : List<Pair<Pattern, String>> = listOf(
    Pattern.compile("^%(\\w*\\.)?(pyspark|python)") to ".python",
    Pattern.compile("^%(\\w*\\.)?(r|sparkr|knitr)") to ".r",
    Pattern.compile("^%(\\w*\\.)?\\wql") to ".sql",
    Pattern.compile("^%md") to ".md",
    Pattern.compile("^%sh") to ".sh"
  )

  private fun getHighlighter(project: Project, resultText: String): EditorHighlighter {
    // When no pattern matches, including on empty text, the Scala highlighter is used. The file
    // type is looked up from a name that is only the extension.
    val fileTypeExt = patternToFileType.firstOrNull { (pattern : Pattern, _) -> pattern.matcher(resultText).find() }?.second ?: ".scala"

    return EditorHighlighterFactory.getInstance().createEditorHighlighter(
      project,
      FileTypeManager.getInstance().getFileTypeByFileName(fileTypeExt))
  }

  /**
   * Null gives an empty string. Otherwise the body is trimmed at the end and its line separators
   * are turned into "\n".
   */
  private fun prepareSearchResults(searchElement: SearchElement?): String {
    return when {
      searchElement == null -> {
        ""
      }
      searchElement.header.isEmpty() -> {
        StringUtil.convertLineSeparators(searchElement.text.trimEnd().toString())
      }
      else -> {
        // For example, header "<B>Note</B> 1" with text "a\r\nb  " gives "Note 1\na\nb".
        searchElement.header.replace("<B>", "").replace("</B>", "") + "\n" +
        StringUtil.convertLineSeparators(searchElement.text.trimEnd().toString())
      }

    }
  }


  fun setResultsToEditor(project: Project, editor: EditorImpl, searchElement: SearchElement?): String {
    val resultText = prepareSearchResults(searchElement)

    // For a null element, the editor keeps its current highlighter and only its text and marks are
    // cleared.
    if (searchElement != null) {
      editor.highlighter = getHighlighter(project, resultText)
    }
    // Document and markup changes must run in a write action.
    runWriteAction {
      editor.document.setText(resultText)
      // Marks from the previous result are dropped before new ones are added.
      editor.markupModel.removeAllHighlighters()
      if (searchElement != null) {
        // Space-separated words are matched literally, so "foo bar" marks every "foo" or "bar", ignoring case.
        val words = searchElement.query.split(" ").filter { it.isNotEmpty() }
        val matcher: Matcher = Pattern.compile(words.joinToString("|") { Pattern.quote(it) }, Pattern.CASE_INSENSITIVE).matcher(resultText)
        // The emptiness check matters because a query of only spaces leaves no words. That would
        // compile to an empty pattern, which matches at every position.
        while (words.isNotEmpty() && matcher.find()) {
          val textAttributes: TextAttributes = editor.colorsScheme.getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES)
          // The layer sits one above selection, so the marks stay visible over selected text.
          editor.markupModel.addRangeHighlighter(matcher.start(), matcher.end(), HighlighterLayer.SELECTION + 1, textAttributes, HighlighterTargetArea.EXACT_RANGE)
        }
      }
    }

    return resultText
  }
}
