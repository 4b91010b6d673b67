package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.models.notebook.InterpreterResultType
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** Completes the column names of a note's tables in the code of its paragraphs. */
abstract class ZeppelinColumnCompletionContributor : CompletionContributor() {
  /** Completes with [provider] where the element at the caret is of [elementClass]. */
  fun <T : PsiElement> extendWithClass(elementClass: Class<T>, provider: CompletionProvider<CompletionParameters>) =
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(elementClass), provider)

  companion object {
    /**
     * The columns of the tables the note's paragraphs left on the server: the header line of each TABLE result (tab
     * separated) of the note of [file] as its editor keeps it, each name once. TABLE data is text, so each column is a
     * string one. The results name no variable, so [fullText] (the matched expression, e.g. `df.filter`) picks none
     * of them: every table of the note counts.
     */
    fun schemaCommon(fullText: String, file: PsiFile): Collection<ColumnInfo> {
      val note = (file.virtualFile as? NotebookVirtualFile)?.notebook as? ZeppelinNotebook ?: return emptyList()
      return note.cells.flatMap { cell -> cell.output }
        .filter { it.get("type")?.asString == InterpreterResultType.TABLE.name }
        .flatMap { it.get("data")?.asString?.lineSequence()?.firstOrNull()?.split('\t') ?: emptyList() }
        .filter { it.isNotBlank() }
        .distinct()
        .map { ColumnInfo(it, StringColumnType) }
    }
  }
}
