/*
 * Predicates for Scala method calls, built from two checks: the resolved callee definition, and a
 * single argument that may also be required to be a string literal.
 */
package org.jetbrains.hdfsplugin.highlight.inspection

import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunctionDefinition

/**
 * Yields false when the deepest invoked expression is not a reference or does not resolve to a
 * function definition.
 */
fun ScMethodCall.checkDefinition(condition: (ScFunctionDefinition) -> Boolean) =
    deepestInvokedExpr()
        .let { it as? ScReferenceExpression }
        ?.resolve()
        .let { it as? ScFunctionDefinition }
        ?.run(condition) ?: false

fun ScMethodCall.hasSingleParameter(parameterCondition: (ScExpression) -> Boolean): Boolean {
    return argumentExpressions().let {
        it.size() == 1 && parameterCondition(it.head())
    }
}

/**
 * Drops the quotes only if both ends have one, so "csv" gives csv; escapes stay as written.
 */
fun foldStringConst(expr: ScExpression): String = expr.text.removeSurrounding("\"")
fun ScMethodCall.hasSingleConstStringParameter(condition: (String) -> Boolean): Boolean {
    return hasSingleParameter {
        it is ScLiteral && condition(foldStringConst(it))
    }
}

fun isNamed(name: String) = { it: ScFunctionDefinition -> it.name == name }
