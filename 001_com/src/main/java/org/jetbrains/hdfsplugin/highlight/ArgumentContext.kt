/*
 * Defines how a method argument element yields a PathCondition, plus two infix combinators that
 * wrap an existing context in an anonymous one.
 */
package org.jetbrains.hdfsplugin.highlight

import com.intellij.psi.PsiElement
import org.jetbrains.hdfsplugin.highlight.condition.PathCondition

interface ArgumentContext<MethodArg : PsiElement> {
    fun pathConditionFromContext(argumentElement: MethodArg): PathCondition?

    infix fun and(other: ArgumentContext<MethodArg>): ArgumentContext<MethodArg> {
        val first = this
        val second = other
        return object : ArgumentContext<MethodArg> {
            override fun pathConditionFromContext(argumentElement: MethodArg): PathCondition? {
                // If the first context gives null, the safe call skips the second context
                // entirely; if the second gives null, the whole result is null; otherwise both are
                // joined through PathCondition.and.
                return first.pathConditionFromContext(argumentElement)?.and(second.pathConditionFromContext(argumentElement) ?: return null)
            }
        }
    }

    infix fun and(additionalCondition: (MethodArg) -> Boolean): ArgumentContext<MethodArg> {
        val first = this
        return object : ArgumentContext<MethodArg> {
            override fun pathConditionFromContext(argumentElement: MethodArg): PathCondition? {
                // The predicate runs first, so a rejected argument never reaches the wrapped
                // context and gets no condition at all.
                return if (additionalCondition(argumentElement)) {
                    first.pathConditionFromContext(argumentElement)
                } else {
                    null
                }
            }
        }
    }
}
