/*
 * Adapts Kotlin PSI to the shared method-call highlighting. Value arguments of a KtCallExpression
 * are folded by KtPathConstantFolder into HDFS paths or strings. Chained calls are followed
 * through the receivers and selectors of KtDotQualifiedExpression. Signature checks use
 * KotlinSignatureCondition on CallableDescriptor, though no descriptor is produced here.
 */
package org.jetbrains.hdfsplugin.highlight.kotlin

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.hdfsplugin.highlight.AbstractMethodCallHighlightProvider
import org.jetbrains.hdfsplugin.highlight.SignatureCondition
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition
import org.jetbrains.hdfsplugin.pathanalysis.util.KtPathConstantFolder
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtValueArgument

object KotlinMethodCallHighlightProvider : AbstractMethodCallHighlightProvider<KtValueArgument, KtCallExpression, CallableDescriptor>() {
    override fun getSignatureCondition(checkReturnTypeFqn: StringCondition, checkContainingClassFqn: StringCondition, checkMethodName: StringCondition,
                                       checkParameterNames: List<StringCondition>, checkParameterFqns: List<StringCondition>): SignatureCondition<CallableDescriptor> {
        return KotlinSignatureCondition(checkReturnTypeFqn, checkContainingClassFqn, checkMethodName, checkParameterNames, checkParameterFqns)
    }

    // Calls are not resolved here, so no definition is ever returned
    override fun getMethodDefinition(methodCall: KtCallExpression): CallableDescriptor? {
        return null
    }

    override fun getMethodArguments(methodCall: KtCallExpression): Array<KtValueArgument> {
        return methodCall.valueArguments.toTypedArray()
    }

    override fun getHdfsPath(argument: KtValueArgument): HdfsPath? {
        return KtPathConstantFolder.getPath(argument)
    }

    override fun getArgumentStringValue(argument: KtValueArgument): String? {
        // An argument without an expression yields null before any folding.
        return argument.getArgumentExpression()?.let { KtPathConstantFolder.foldToConstantString(it) }
    }

    override fun getEnclosingCall(argument: KtValueArgument): KtCallExpression {
        // The argument itself is tested first but is never a call, so the nearest enclosing
        // KtCallExpression is returned; !! throws if there is none.
        return PsiTreeUtil.findFirstParent(argument) { it is KtCallExpression }!! as KtCallExpression
    }

    override fun getNextChainCall(methodCall: KtCallExpression): KtCallExpression? {
        val parent = methodCall.parent
        // For a() in a().b(), the parent is the dot expression and a() is its receiver, so the
        // selector b() comes next.
        if (parent is KtDotQualifiedExpression && parent.receiverExpression == methodCall) return parent.selectorExpression as? KtCallExpression
        // Otherwise the call is a selector, as b() in x.b().c(): its grandparent x.b().c() has
        // children x.b() and c(), and the first call child, c(), is returned.
        return (parent.parent as? KtDotQualifiedExpression)?.children?.firstOrNull { it is KtCallExpression } as? KtCallExpression
    }

    override fun getPreviousChainCall(methodCall: KtCallExpression): KtCallExpression? {
        // For c() in b().c(), the parent's receiver is the previous call b(); in a.b().c() or
        // x().b().c(), the receiver a.b() or x().b() ends with it.
        val receiver = (methodCall.parent as? KtDotQualifiedExpression)?.receiverExpression
        // When the call is itself the receiver, as a() in a().b(), it is not its own predecessor;
        // the fallback below then finds no dot child and returns null.
        if (receiver is KtCallExpression && receiver != methodCall) return receiver
        return methodCall.parent?.children?.firstOrNull { it is KtDotQualifiedExpression }
                ?.children?.lastOrNull { it is KtCallExpression } as? KtCallExpression
    }

    /**
     * These give Kotlin's own names for String, Int and Unit.
     */
    override fun stringFqn() = "kotlin.String"

    override fun intFqn() = "kotlin.Int"

    override fun void_() = eq("kotlin.Unit")
}
