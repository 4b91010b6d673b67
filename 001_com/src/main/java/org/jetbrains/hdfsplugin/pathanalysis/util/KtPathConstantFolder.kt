/*
 * Turns Kotlin PSI elements into HdfsPath values by splitting string templates into literal and
 * interpolated parts. Literal text becomes path text. Any other expression first goes through
 * foldToConstantString, which yields null here, so the expression itself is wrapped. Parts are
 * concatenated with append, starting from an empty path. If any part cannot be mapped, the whole
 * result is null.
 */
package org.jetbrains.hdfsplugin.pathanalysis.util

import com.intellij.psi.PsiElement
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtLiteralStringTemplateEntry
import org.jetbrains.kotlin.psi.KtStringTemplateEntry
import org.jetbrains.kotlin.psi.KtStringTemplateEntryWithExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtValueArgument

object KtPathConstantFolder {
    fun getPath(exprs: Collection<PsiElement>): HdfsPath? {
        val exprPaths = exprs.map { getPath(it) }
        if (exprPaths.any { it == null }) return null
        return exprPaths.filterNotNull().fold(HdfsPath(listOf())) { x, y -> x.append(y) }
    }

    /**
     * The template branch must come before the generic KtExpression branch, because a template is
     * itself a KtExpression and would otherwise be wrapped whole. For example, "a/${x}" gives
     * HdfsPath("a/") with HdfsPath(x) appended.
     */
    fun getPath(expr: PsiElement): HdfsPath? = when (expr) {
        is KtStringTemplateExpression -> expr.entries.map { getPath(it) }
            .let { if (it.any { chunk -> chunk == null }) null else it }?.filterNotNull()
            ?.fold(HdfsPath(listOf())) { x, y -> x.append(y) }
        is KtStringTemplateEntryWithExpression -> expr.expression?.let { expression -> foldToConstantString(expression)?.let{HdfsPath(it)} ?: HdfsPath(expression) }
        is KtLiteralStringTemplateEntry -> HdfsPath(expr.text)
        is KtExpression -> foldToConstantString(expr)?.let{HdfsPath(it)} ?: HdfsPath(expr)
        is KtValueArgument -> expr.getArgumentExpression()?.let { getPath(it) }
        else -> null
    }


    // Constant folding is not implemented; always returns null.
    fun foldToConstantString(element: KtExpression): String? = null
}
