package com.intellij.bigdatatools.zeppelin.psi

import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiCell
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiCellMarker
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiElement
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiFile
import com.intellij.bigdatatools.notebooks.core.impl.psi.NotebookPsiSource
import com.intellij.bigdatatools.notebooks.zeppelin.psi.ZeppelinTypes
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCellUtil
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinDefaultMarkers
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinInterpreters
import com.intellij.bigdatatools.zeppelin.notebook.interpreter.ZeppelinMarkerResolver
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

/**
 * A Zeppelin note's text as PSI: the note, and in it a cell for each paragraph the notebook editor shows (a line that
 * starts with "%" starts the next one). A cell holds its marker ("%sh"; empty in a cell without one) and its source,
 * the rest of the cell, whose language is the one the marker's interpreter runs.
 */
class ZeppelinPsiFile(viewProvider: FileViewProvider) : NotebookPsiFile(viewProvider, ZeppelinLanguage) {
  private val parsedText: String = (viewProvider as? ZeppelinFileViewProvider)?.text ?: viewProvider.document?.text ?: ""

  override val noteElement: NotebookPsiElement =
    parse(parsedText, viewProvider.virtualFile?.let(ZeppelinFileUtil::getConfigId)).also { it.attachTo(this) }

  override fun getText(): String = parsedText

  override fun getFileType(): FileType = ZeppelinFileType

  companion object {
    /** The note's PSI; the interpreter names of the connection [configId] are resolved by [ZeppelinMarkerResolver] first. */
    fun parse(text: String, configId: String? = null): NotebookPsiElement {
      val note = NotebookPsiElement(ZeppelinTypes.NOTE, 0, text)
      var offset = 0
      for (chunk in ZeppelinEditor.splitCells(text)) {
        val marker = ZeppelinCellUtil.getMarkerText(chunk)
        val interpreter = marker.removePrefix("%").trim()
        val languageName = languageName(configId?.let { ZeppelinMarkerResolver.resolve(interpreter, it) } ?: interpreter)
        val types = ZeppelinInterpreters.types.firstOrNull { languageName(it.id) == languageName }
        val (markerType, codeType) = types?.let { it.marker to it.source } ?: (ZeppelinTypes.MARKER to ZeppelinTypes.CODE)
        val cell = NotebookPsiCell(ZeppelinTypes.CELL, offset, chunk)
        cell.add(NotebookPsiCellMarker(markerType, offset, marker))
        val code = chunk.substring(marker.length)
        val language = languageOf(languageName)
        val source = NotebookPsiSource(ZeppelinTypes.SOURCE, offset + marker.length, code, language)
        source.add(NotebookPsiElement(codeType, offset + marker.length, code))
        cell.add(source)
        note.add(cell)
        offset += chunk.length + 1
      }
      return note
    }

    /**
     * The name of the language an interpreter runs, after [ZeppelinDefaultMarkers] ("spark.pyspark" and "pyspark" give
     * "python", "md" gives "markdown"); another interpreter names its language by its last part ("kotlin").
     */
    fun languageName(interpreter: String): String =
      ZeppelinDefaultMarkers.markers[interpreter] ?: ZeppelinDefaultMarkers.markers[interpreter.substringBefore('.')]
      ?: interpreter.substringAfterLast('.').lowercase()

    /** The registered language of the name; code of an interpreter whose language is not here stays in the note's language. */
    fun languageOf(languageName: String): Language =
      Language.getRegisteredLanguages().firstOrNull { it.id.equals(languageName, ignoreCase = true) } ?: ZeppelinLanguage
  }
}
