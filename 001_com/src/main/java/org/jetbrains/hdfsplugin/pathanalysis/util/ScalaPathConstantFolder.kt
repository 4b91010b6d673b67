/*
 * Builds an HdfsPath from Scala PSI, either by constant-evaluating an expression or by walking an
 * s-interpolated string literal up to a given element. In the interpolated case, traverseChildren
 * recurses over sibling nodes and pathFromElement turns each one into a ConstantElement when its
 * text is known, or a VariableElement otherwise. When an offset is passed, text after it is
 * dropped and dummy identifiers are removed.
 */
package org.jetbrains.hdfsplugin.pathanalysis.util

import com.intellij.psi.PsiElement
import org.jetbrains.hdfsplugin.highlight.condition.ConstantElement
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPathElement
import org.jetbrains.hdfsplugin.highlight.condition.VariableElement
import org.jetbrains.plugins.scala.lang.lexer.ScalaTokenTypes
import org.jetbrains.plugins.scala.lang.parser.ScalaElementType
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement
import org.jetbrains.plugins.scala.lang.psi.api.base.ScInterpolatedStringLiteral
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScBlockExpr
import org.jetbrains.plugins.scala.lang.psi.api.expr.ScReferenceExpression
import org.jetbrains.plugins.scala.lang.psi.util.ScalaConstantExpressionEvaluator

object ScalaPathConstantFolder {
    private val scalaDummyIdentifier = "+++++++++++++++++++++++"

    /**
     * Removes the local marker and the platform's completion dummy identifier; callers apply this
     * only when an offset is given.
     */
    fun clearDummyIdentifiers(path: String): String = path.replace(scalaDummyIdentifier, "").replace("IntellijIdeaRulezzz", "")

    private fun pathFromInterpolatedString(
        interp: ScInterpolatedStringLiteral,
        stopPoint: PsiElement,
        offset: Int?,
    ): HdfsPath? {
        val constantFolder = ScalaConstantExpressionEvaluator()
        val prefix = interp.firstChild
        // Only the plain s interpolator is handled, and any other prefix yields null. Traversal
        // starts at the node right after the prefix.
        return if (prefix.node.elementType == ScalaElementType.INTERPOLATED_PREFIX_LITERAL_REFERENCE() && prefix.text == "s") {
            traverseChildren(stopPoint, constantFolder, offset, prefix.nextSibling, listOf(), false)
        } else {
            return null
        }
    }

    fun getPath(
        expr: PsiElement,
        offset: Int? = null,
    ): HdfsPath? {
        val parent = expr.parent
        // Inside an interpolated literal, only the pieces up to expr count. Elsewhere the
        // enclosing ScLiteral, if there is one, is evaluated whole, and a non-constant result
        // gives null.
        return if (parent is ScInterpolatedStringLiteral) pathFromInterpolatedString(parent, expr, offset)
            else run {
                val constantFolder = ScalaConstantExpressionEvaluator()
                constantFolder.computeConstantExpression((expr.parent as? ScLiteral) ?: expr, false)?.toString()?.let {
                    HdfsPath(if (offset != null) clearDummyIdentifiers(it) else it)
                }
            }
    }

    private fun pathFromElement(constantFolder: ScalaConstantExpressionEvaluator, offset: Int?, element: PsiElement): HdfsPathElement {
        var maybeText = if (element is ScalaPsiElement) {
            constantFolder.computeConstantExpression(element, false)?.toString()
        } else {
            element.text
        }
        return maybeText?.let { txt ->
            val noDummy = if (offset == null) maybeText!! else {
                // The offset is absolute, so it is made relative to the element's start: an
                // element starting at 10 with offset 14 keeps its first 4 characters.
                val sub = if (element.textRange.contains(offset)) {
                    maybeText!!.substring(0, offset - element.textRange.startOffset)
                } else {
                    maybeText!!
                }
                clearDummyIdentifiers(sub)
            }

            // The opening quote is stripped only from the piece right after the interpolator
            // prefix, and the closing quote only from the last child.
            val withoutQuotes =
                noDummy.removePrefix("\"")
                    .takeIf { element.prevSibling?.node?.elementType == ScalaElementType.INTERPOLATED_PREFIX_LITERAL_REFERENCE() } ?: noDummy

            (if (element.nextSibling == null)  {
                withoutQuotes.removeSuffix("\"")

            } else withoutQuotes)

        }?.let { ConstantElement(it) } ?: VariableElement(element)
    }

    private fun traverseChildren(
        stopPoint: PsiElement,
        constantFolder: ScalaConstantExpressionEvaluator,
        offset: Int?,
        child: PsiElement?,
        acc: List<HdfsPathElement>,
        expectInterpolated: Boolean,
    ): HdfsPath? {
        // Recursion ends at stopPoint, which is still included and possibly truncated, or at the
        // end of the siblings.
        return if (child == stopPoint) {
            HdfsPath(acc + pathFromElement(constantFolder, offset, child!!))
        } else if (child == null) {
            HdfsPath(acc)
        } else if (child.text == "$" && child.node.elementType == ScalaTokenTypes.tINTERPOLATED_STRING_INJECTION) {
            traverseChildren(stopPoint, constantFolder, offset, child.nextSibling ?: return null, acc, true)
        } else if (child is ScReferenceExpression) {
            // References and blocks are accepted only right after $; anywhere else they make the
            // whole result null.
            if (expectInterpolated) {
                val pathElement = constantFolder.computeConstantExpression(child, false)?.toString()?.let { ConstantElement(it) } ?: VariableElement(child)
                traverseChildren(stopPoint, constantFolder, offset, child.nextSibling, acc + pathFromElement(constantFolder, offset, child), false)
            } else {
                null
            }
        } else if (child is ScBlockExpr) {
            if (expectInterpolated) {
                // For ${...}, the block's result expression is used, and a block without one
                // yields null.
                val expr = child.resultExpression()
                if (expr.isEmpty) return null
                val nextSibling = child.nextSibling
                traverseChildren(stopPoint, constantFolder, offset, nextSibling, acc + pathFromElement(constantFolder, offset, expr.get()), false)
            } else  {
                null
            }
        } else {
            traverseChildren(stopPoint, constantFolder, offset, child.nextSibling, acc + pathFromElement(constantFolder, offset, child), false)
        }
    }
}
