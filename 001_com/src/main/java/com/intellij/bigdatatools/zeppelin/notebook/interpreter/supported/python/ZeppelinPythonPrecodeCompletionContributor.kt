/*
 * Adds completion variants in Zeppelin notebook files from the Python PSI that PsiPrecodeHolder
 * gives for the file's view provider. fillCompletionVariants returns early unless the view
 * provider is a ZeppelinFileViewProvider and an element sits before the caret. When the holder's
 * result is a PyFile, names visible from that file's scope are collected and added to the result
 * set.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.psi.PsiElement
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.resolve.CompletionVariantsProcessor
import com.jetbrains.python.psi.resolve.PyResolveUtil

class ZeppelinPythonPrecodeCompletionContributor : com.intellij.codeInsight.completion.CompletionContributor() {
  /**
   * One holder per contributor instance, reused across completion calls.
   */
  private val holder = PsiPrecodeHolder()

  override fun fillCompletionVariants(parameters: com.intellij.codeInsight.completion.CompletionParameters,
                                      result: com.intellij.codeInsight.completion.CompletionResultSet) {
    val originalFile = parameters.originalFile
    val viewProvider = originalFile.viewProvider
    if (viewProvider !is ZeppelinFileViewProvider) return
    // Looks at the character just before the caret, the token being typed; if no element is there,
    // no variants are added.
    val originalPsi = originalFile.findElementAt(parameters.offset - 1) ?: return
    val initFile = holder.getPyPsi(viewProvider, originalFile.project)
    if (initFile is PyFile) fillCompletionFromFile(result, originalPsi, initFile)
  }

  companion object {
    private fun fillCompletionFromFile(result: com.intellij.codeInsight.completion.CompletionResultSet,
                                       original: PsiElement,
                                       initFile: ScopeOwner) {
      val processor = CompletionVariantsProcessor(original)
      // Crawls up from the precode file's scope rather than the cell's, so the variants are names
      // declared in that file.
      PyResolveUtil.scopeCrawlUp(processor, initFile, null, null)
      result.addAllElements(processor.resultList)
    }
  }
}
