/*
 * Collects table names created from Python notebook code. Inside a read action, a recursive
 * visitor walks the notebook's PyFile. Wherever a reference is named as a create-table method, the
 * call's first argument, if it is a string literal, becomes table info in an insertion-ordered
 * set. In dumb mode the result is empty.
 */
package com.intellij.bigdatatools.zeppelin.ztools.collector

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.lang.Language
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyRecursiveElementVisitor
import com.jetbrains.python.psi.impl.PyStringLiteralExpressionImpl

class ZtoolsPythonWordsCollector : ZtoolsWordsCollector {
  override fun collectTableNames(project: Project, file: NotebookVirtualFile): Set<ZtoolsRefSqlTableInfo> = runReadAction {
    if (DumbService.isDumb(project))
      return@runReadAction emptySet()

    val wordsVisitor = PythonWordsVisitor()
    ZtoolsPythonUtil.collectFromPythonRoots(project, file, wordsVisitor)
    wordsVisitor.identifiers
  }

  override fun supportsLanguage(language: Language): Boolean = language == PythonLanguage.INSTANCE

  private class PythonWordsVisitor : PyRecursiveElementVisitor() {
    /**
     * Insertion-ordered, so a repeated table collapses to one entry and results keep source order.
     */
    val identifiers: MutableSet<ZtoolsRefSqlTableInfo> = linkedSetOf()

    override fun visitPyReferenceExpression(node: PyReferenceExpression) {
      super.visitPyReferenceExpression(node)
      val callName = node.name ?: return
      if (!ZtoolsCollectorHelpers.isCreateTableMethod(callName))
        return

      // For obj.m("t"), the reference's parent is the call expression, whose last child is the
      // argument list; any other shape is skipped.
      val expression = node.parent?.children?.lastOrNull() as? PyArgumentList ?: return
      // Only the first string element's content is used, so for implicitly joined literals "a" "b"
      // the name is a.
      val tableName = (expression.arguments.firstOrNull() as? PyStringLiteralExpressionImpl)?.stringElements?.firstOrNull()?.content
                      ?: return
      identifiers.add(ZtoolsCollectorHelpers.getTableInfo(callName, tableName))
    }
  }
}
