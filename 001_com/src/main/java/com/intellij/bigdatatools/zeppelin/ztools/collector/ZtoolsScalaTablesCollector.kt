/*
 * Collects table names created from Scala notebook code, returning an empty set during dumb mode.
 * Inside a read action, a recursive visitor checks the reference invoked by each method call
 * against the create-table names. On a match it takes the text of the first child of the last
 * child of the reference's parent. It drops text starting with s, strips surrounding quotes, and
 * stores the table info in an insertion-ordered set.
 */
package com.intellij.bigdatatools.zeppelin.ztools.collector

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.lang.Language
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.util.parents
import org.jetbrains.plugins.scala.ScalaLanguage
import org.jetbrains.plugins.scala.lang.psi.api.ScalaRecursiveElementVisitor
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall
import org.jetbrains.plugins.scala.lang.psi.impl.expr.ScReferenceExpressionImpl

class ZtoolsScalaTablesCollector : ZtoolsWordsCollector {
  override fun collectTableNames(project: Project, file: NotebookVirtualFile): Set<ZtoolsRefSqlTableInfo> = runReadAction {
    if (DumbService.isDumb(project))
      return@runReadAction emptySet()

    val wordsVisitor = ScalaLiteralWordsVisitor()
    ZtoolsScalaUtil.collectFromScalaRoots(project, file, wordsVisitor)
    wordsVisitor.tables
  }

  override fun supportsLanguage(language: Language): Boolean = language == ScalaLanguage.INSTANCE

  private class ScalaLiteralWordsVisitor : ScalaRecursiveElementVisitor() {
    val tables: MutableSet<ZtoolsRefSqlTableInfo> = linkedSetOf()

    override fun visitMethodCallExpression(call: ScMethodCall?) {
      super.visitMethodCallExpression(call)
      // Takes the expression that the argument list is applied to; calls not invoked through a
      // reference expression are ignored.
      val reference = (call?.args()?.callExpression() as? ScReferenceExpressionImpl)?.element ?: return
      val callName = reference.canonicalText ?: return

      if (!ZtoolsCollectorHelpers.isCreateTableMethod(callName))
        return

      // With false, parents starts at the reference's direct parent rather than the reference
      // itself.
      val tableNameExpression = reference.parents(false).firstOrNull()
      val dataFrameName = tableNameExpression?.children?.lastOrNull()?.children?.firstOrNull()?.text ?: return

      // interpolated strings (s"...") are skipped
      if (dataFrameName.startsWith("s"))
        return

      // Quoted text "people" becomes people; text without quotes passes through unchanged.
      val clearDfName = dataFrameName.removePrefix("\"").removeSuffix("\"")
      tables.add(ZtoolsCollectorHelpers.getTableInfo(callName, clearDfName))
    }
  }
}
