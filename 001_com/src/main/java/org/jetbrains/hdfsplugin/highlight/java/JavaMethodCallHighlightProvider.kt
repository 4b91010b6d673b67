/*
 * Adapts Java PSI to the shared method-call highlighting. Calls resolve to PsiMethod definitions,
 * which JavaSignatureCondition checks. Arguments fold to compile-time String constants that become
 * HDFS paths or plain strings. Chained calls are found through qualifier and parent links in the
 * tree.
 */
package org.jetbrains.hdfsplugin.highlight.java

import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.impl.PsiExpressionEvaluator
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.hdfsplugin.highlight.AbstractMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.highlight.SignatureCondition
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition

object JavaMethodCallHighlightProvider : AbstractMethodCallHighlightProvider<PsiExpression, PsiMethodCallExpression, PsiMethod>() {
    override fun getSignatureCondition(checkReturnTypeFqn: StringCondition, checkContainingClassFqn: StringCondition, checkMethodName: StringCondition,
                                       checkParameterNames: List<StringCondition>, checkParameterFqns: List<StringCondition>): SignatureCondition<PsiMethod> {
        return JavaSignatureCondition(checkReturnTypeFqn, checkContainingClassFqn, checkMethodName, checkParameterNames, checkParameterFqns)
    }

    override fun getMethodDefinition(methodCall: PsiMethodCallExpression): PsiMethod? {
        return methodCall.resolveMethod()
    }

    override fun getMethodArguments(methodCall: PsiMethodCallExpression): Array<PsiExpression> {
        return methodCall.argumentList.expressions
    }

    override fun getHdfsPath(argument: PsiExpression): HdfsPath? {
        return getConstValue(argument)?.let { HdfsPath(it) }
    }


    override fun getArgumentStringValue(argument: PsiExpression): String? {
        return getConstValue(argument)
    }

    override fun getEnclosingCall(argument: PsiExpression): PsiMethodCallExpression {
        // The search is strict, so it starts above the argument; the !! throws if no call encloses
        // it.
        return PsiTreeUtil.findFirstParent(argument, true) { it is PsiMethodCallExpression }!! as PsiMethodCallExpression
    }

    override fun getNextChainCall(methodCall: PsiMethodCallExpression): PsiMethodCallExpression? {
        // In a().b(), the parent of a() is the reference expression a().b, and that expression's
        // parent is the call b(), which is returned.
        return methodCall.parent?.parent as? PsiMethodCallExpression
    }

    override fun getPreviousChainCall(methodCall: PsiMethodCallExpression): PsiMethodCallExpression? {
        // For b() in a().b(), the method expression's call child is the qualifier a(); in x.b()
        // the qualifier x is not a call, giving null.
        return methodCall.methodExpression.children.firstOrNull { it is PsiMethodCallExpression } as? PsiMethodCallExpression
    }


    private val evaluator = PsiExpressionEvaluator()

    private fun getConstValue(expr: PsiExpression): String? {
        // An expression that is not constant, or that folds to a non-String constant such as 3,
        // comes back as null.
        return evaluator.computeConstantExpression(expr, false) as? String
    }
}
