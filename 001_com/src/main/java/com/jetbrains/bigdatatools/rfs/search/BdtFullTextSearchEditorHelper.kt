/*
 * Shows one search result in an editor. The result is turned into plain text, with its header line
 * first when present. An interpreter prefix at the start of that text picks a syntax highlighter.
 * Every query word in the text is then marked with the scheme's search-result colors.
 */
package com.jetbrains.bigdatatools.rfs.search

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.bigdatatools.rfs.search.impl.SearchResult

import java.util.regex.Pattern

object BdtFullTextSearchEditorHelper {
  // Interpreter prefixes of a result mapped to the file name used to pick its highlighter
  private val patternToFileType = listOf<Pair<Pattern, String>>(
    Pattern.compile("^%(\\w*\\.)?(pyspark|python)") to ".python",
    Pattern.compile("^%(\\w*\\.)?(r|sparkr|knitr)") to ".r",
    Pattern.compile("^%(\\w*\\.)?\\wql") to ".sql",
    Pattern.compile("^%md") to ".md",
    Pattern.compile("^%sh") to ".sh"
  )

  private fun getHighlighter(project: Project, resultText: String): EditorHighlighter {
    // The first matching pattern wins, and the default is Scala. The ^ anchor checks the start of
    // the whole text, which is the header when one exists. Example: "%spark.sql select" matches
    // "^%(\w*\.)?\wql" and gives ".sql".
    val fileType = patternToFileType.firstOrNull { it.first.matcher(resultText).find() }?.second ?: ".scala"
    return EditorHighlighterFactory.getInstance().createEditorHighlighter(project, FileTypeManager.getInstance().getFileTypeByFileName(fileType))
  }

  /**
   * Bold tags are removed from the header. Trailing whitespace is trimmed, and line separators are
   * converted to the \n form that editor documents require.
   */
  private fun prepareSearchResults(searchResult: SearchResult?): String {
    return when {
      searchResult == null -> {
        ""
      }
      searchResult.header.isEmpty() -> {
        StringUtil.convertLineSeparators(searchResult.text.trimEnd())
      }
      else -> {
        searchResult.header.replace("<B>", "").replace("</B>", "") + "\n" +
        StringUtil.convertLineSeparators(searchResult.text.trimEnd())
      }
    }
  }

  /**
   * Returns the text it placed in the editor. A null result clears the text and markup but keeps
   * the previous highlighter.
   */
  fun setResultsToEditor(project: Project, editor: EditorImpl, searchResult: SearchResult?): String {
    val resultText = prepareSearchResults(searchResult)
    if (searchResult != null)
      editor.highlighter = getHighlighter(project, resultText)
    // Document text and markup may only be changed inside a write action.
    runWriteAction {
      editor.document.setText(resultText)
      editor.markupModel.removeAllHighlighters()

      if (searchResult != null) {
        // The query is split on single spaces, and each word is quoted and joined as alternatives.
        // Example: "foo bar" highlights every "Foo", "BAR" and similar match regardless of case.
        val p = Pattern.compile(searchResult.query.split(" ").joinToString("|") { Pattern.quote(it) }, Pattern.CASE_INSENSITIVE)
        val matcher = p.matcher(resultText)
        while (matcher.find()) {
          val attributes = editor.colorsScheme.getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES)

          // One layer above SELECTION, so these highlights draw over a selection.
          editor.markupModel.addRangeHighlighter(matcher.start(), matcher.end(), HighlighterLayer.SELECTION + 1,
                                                 attributes,
                                                 HighlighterTargetArea.EXACT_RANGE)
        }
      }
    }

    return resultText
  }

}
