/*
 * Matches a method definition against expected return type, containing class, method name, and
 * per-parameter names and type FQNs, each tested by a StringCondition. Subclasses supply the
 * extractors for their own definition type, and checkCondition evaluates the checks left to right,
 * stopping at the first failure.
 */
package org.jetbrains.hdfsplugin.highlight

import org.jetbrains.hdfsplugin.highlight.condition.StringCondition

abstract class SignatureCondition<MethodDef>(
    private val checkReturnTypeFqn: StringCondition,
    private val checkContainingClassFqn: StringCondition,
    private val checkMethodName: StringCondition,
    private val checkParameterNames: List<StringCondition>,
    private val checkParameterFqns: List<StringCondition>
) {

    fun checkCondition(methodDefinition: MethodDef): Boolean {
        // Any extractor returning null makes the match fail at once through the elvis return, so
        // an unresolvable type, class or name never counts as a match.
        return checkReturnTypeFqn.check(getReturnTypeFqn(methodDefinition) ?: return false) &&
                checkContainingClassFqn.check(getContainingClassFqn(methodDefinition) ?: return false)
                && checkMethodName.check(getMethodName(methodDefinition) ?: return false)
                && checkParameterNames(getParameterNames(methodDefinition) ?: return false)
                && checkParameterFqns(getParameterFqns(methodDefinition) ?: return false)
    }

    protected abstract fun getReturnTypeFqn(functionDefinition: MethodDef): String?
    protected abstract fun getContainingClassFqn(functionDefinition: MethodDef): String?
    protected abstract fun getMethodName(functionDefinition: MethodDef): String?
    protected abstract fun getParameterNames(functionDefinition: MethodDef): List<String>?
    protected abstract fun getParameterFqns(functionDefinition: MethodDef): List<String>?

    private fun checkParameterNames(parameterNames: List<String>): Boolean {
        // Lengths are compared first because zip truncates to the shorter list; two checks against
        // three names would otherwise pass on the first two alone.
        return checkParameterNames.size == parameterNames.size && checkParameterNames.zip(parameterNames)
            .all { (check, name) -> check.check(name) }
    }

    private fun checkParameterFqns(parameterFqns: List<String>): Boolean {
        return checkParameterFqns.size == parameterFqns.size && checkParameterFqns.zip(parameterFqns)
            .all { (check, name) -> check.check(name) }
    }

}
