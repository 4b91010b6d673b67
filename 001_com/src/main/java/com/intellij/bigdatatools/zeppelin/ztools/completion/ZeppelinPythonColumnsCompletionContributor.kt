/*
 * Offers column-name completion inside Python string literals by tying a schema provider to string
 * elements. The provider's matcher chain expects, in order, a string literal, an argument list,
 * then a call whose callee name is in PATTERN_NAMES. For a match, the effective expression is the
 * call's callee. Schemas come from the shared schemaCommon helper applied to the full text and
 * file.
 */
package com.intellij.bigdatatools.zeppelin.ztools.completion

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyStringElement
import com.jetbrains.python.psi.PyStringLiteralExpression

class ZeppelinPythonColumnsCompletionContributor : ZeppelinColumnCompletionContributor() {
  init {
    // Hooks the provider to PyStringElement through the base class's extendWithClass.
    extendWithClass(PyStringElement::class.java, PythonSimpleSchemaCompletionProvider)
  }

  private class PyCallExprMatcher : PsiElementMatcher {
    override fun isFixed(): Boolean {
      return true
    }

    /**
     * A call with no callee name falls back to an empty string, which matches no entry, so it is
     * rejected.
     */
    override fun accept(e: PsiElement?): Boolean = e is PyCallExpression && PATTERN_NAMES.contains(e.callee?.name ?: "")
  }

  private object PythonSimpleSchemaCompletionProvider : ZeppelinSchemaCompletionProviderBase() {
    /**
     * Returns null when the matched element is not a PyCallExpression.
     */
    override fun extractEffectiveExpr(exprMatchFound: ExprMatchFound): PsiElement? = (exprMatchFound.element as? PyCallExpression)?.callee

    override fun findZeppelinSchema(fullText: String, file: PsiFile): Collection<ColumnInfo> {
      return ZeppelinColumnCompletionContributor.schemaCommon(fullText, file)
    }

    override fun getMatcher(project: Project): PsiElementMatcherChain {
      val matchers = arrayOf<PsiElementMatcher>(FixedTypePsiElementMatcher(PyStringLiteralExpression::class.java),
                                                FixedTypePsiElementMatcher(PyArgumentList::class.java),
                                                PyCallExprMatcher())
      // The threshold equals the matcher count, 3, so depths 0 to 2 score StrongMatch and any
      // deeper one scores WeakMatch.
      val matcherThreshold = matchers.size

      return SimplePsiElementMatcherChain(matchers, matcherThreshold)
    }
  }

  companion object {
    /**
     * The call matcher accepts only these callee names, compared exactly and case-sensitively.
     */
    private val PATTERN_NAMES = setOf("filter",
                                      "where",
                                      "groupBy",
                                      "rollUp",
                                      "agg",
                                      "withColumn",
                                      "drop",
                                      "repartition",
                                      "join",
                                      "joinWith",
                                      "sortWithinPartitions",
                                      "sort",
                                      "orderBy",
                                      "apply",
                                      "col",
                                      "select")
  }
}
