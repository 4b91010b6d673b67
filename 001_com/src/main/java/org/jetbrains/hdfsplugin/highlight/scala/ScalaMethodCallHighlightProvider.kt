/*
 * Supplies the Scala PSI details for the shared method-call highlighter: finding the call that
 * holds an argument, stepping forwards and backwards along a call chain, resolving the called
 * ScFunction, listing arguments, and reading an argument either as a constant string or as a
 * folded HDFS path. Signature checks are built as ScalaSignatureCondition so they can read the
 * resolved ScFunction. Being an object, it is a single shared instance with no state.
 */
package org.jetbrains.hdfsplugin.highlight.scala

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.hdfsplugin.highlight.AbstractMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition
import org.jetbrains.hdfsplugin.pathanalysis.util.ScalaPathConstantFolder
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScExpression
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScMethodCall
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunction
import org.jetbrains.plugins.scala.lang.psi.util.ScalaConstantExpressionEvaluator

/**
 * Highlights [ScMethodCall] elements
 */
object ScalaMethodCallHighlightProvider : AbstractMethodCallHighlightProvider<ScExpression, ScMethodCall, ScFunction>() {
    override fun getArgumentStringValue(argument: ScExpression): String? {
        // A constant argument such as the literal "/tmp" yields /tmp without quotes, while a
        // non-constant one such as a variable p falls back to its source text "p", so a value is
        // returned even when nothing can be evaluated.
        return ScalaConstantExpressionEvaluator().computeConstantExpression(argument, false)?.toString() ?: argument.text
    }

    override fun getEnclosingCall(argument: ScExpression): ScMethodCall {
        // The search starts at the argument itself and walks upward; the !! throws when no
        // enclosing call exists, so callers must pass expressions that sit inside a method call.
        return PsiTreeUtil.findFirstParent(argument) { it is ScMethodCall }!! as ScMethodCall
    }

    override fun getNextChainCall(methodCall: ScMethodCall): ScMethodCall? {
        // For a.foo(x).bar(y), the call foo(x) is the qualifier of the reference a.foo(x).bar,
        // whose parent is the call bar(y); at the end of a chain the grandparent is not a call and
        // null is returned.
        val maybeCall = methodCall.parent.parent // the next call sits two levels above this one
        return maybeCall as? ScMethodCall
    }

    override fun getPreviousChainCall(methodCall: ScMethodCall): ScMethodCall? {
        val maybeRefExp = methodCall.invokedExpr as? ScReferenceExpression
        // For a.foo(x).bar(y) the invoked expression is the reference a.foo(x).bar, and its child
        // call a.foo(x) is the previous link; a bare name or a qualifier that is not a call gives
        // null.
        return maybeRefExp?.children?.firstOrNull { it is ScMethodCall } as? ScMethodCall
    }

    override fun getSignatureCondition(checkReturnTypeFqn: StringCondition,
                                       checkContainingClassFqn: StringCondition,
                                       checkMethodName: StringCondition,
                                       checkParameterNames: List<StringCondition>,
                                       checkParameterFqns: List<StringCondition>): ScalaSignatureCondition =
            ScalaSignatureCondition(checkReturnTypeFqn,
                                    checkContainingClassFqn,
                                    checkMethodName,
                                    checkParameterNames,
                                    checkParameterFqns)

    /**
     * Returns null when the invoked expression is not a reference or resolves to something other
     * than a Scala function, such as a Java method or a value.
     */
    override fun getMethodDefinition(methodCall: ScMethodCall): ScFunction? =
            (methodCall.deepestInvokedExpr() as? ScReferenceExpression)?.resolve() as? ScFunction

    /**
     * Only the expressions inside this call's own argument list are returned, in source order.
     */
    override fun getMethodArguments(methodCall: ScMethodCall): Array<ScExpression> =
            methodCall.args().findChildrenByClassScala(ScExpression::class.java)

    override fun getHdfsPath(argument: ScExpression): HdfsPath? {
        // A null result means the folder could not turn the argument into an HDFS path.
        return ScalaPathConstantFolder.getPath(argument)
    }
}
