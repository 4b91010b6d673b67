package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext

/**
 * Offers column names where the code around the completed element passes the [getMatcher] chain: the columns of the
 * schema [findZeppelinSchema] finds for the text of the matched expression ([extractEffectiveExpr]).
 */
abstract class ZeppelinSchemaCompletionProviderBase : CompletionProvider<CompletionParameters>() {
  abstract fun getMatcher(project: Project): PsiElementMatcherChain

  abstract fun extractEffectiveExpr(exprMatchFound: ExprMatchFound): PsiElement?

  abstract fun findZeppelinSchema(fullText: String, file: PsiFile): Collection<ColumnInfo>

  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val position = parameters.position
    val found = getMatcher(position.project).findMatch(position) ?: return
    val effectiveExpr = extractEffectiveExpr(found)?.text ?: return
    for (column in findZeppelinSchema(effectiveExpr, parameters.originalFile)) {
      result.addElement(LookupElementBuilder.create(column.name))
    }
  }
}
