/*
 * Matches a resolved Scala function against the shared SignatureCondition checks by reading it
 * through its Java PSI view: the return type and parameter types as canonical type text, the owner
 * as a qualified class name, and parameters as PsiParameter entries. Names and types come from the
 * same parameter list, so their indexes line up.
 */
package org.jetbrains.hdfsplugin.highlight.scala

import com.intellij.psi.PsiParameter
import org.jetbrains.hdfsplugin.highlight.SignatureCondition
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition
import org.jetbrains.plugins.scala.lang.psi.api.statements.ScFunction

/**
 * Checks whether a [ScFunction] corresponds to its [SignatureCondition]
 */
class ScalaSignatureCondition(checkReturnTypeFqn: StringCondition,
                              checkContainingClassFqn: StringCondition,
                              checkMethodName: StringCondition,
                              checkParameterNames: List<StringCondition>,
                              checkParameterFqns: List<StringCondition>)
: SignatureCondition<ScFunction>(checkReturnTypeFqn,
                                 checkContainingClassFqn,
                                 checkMethodName,
                                 checkParameterNames,
                                 checkParameterFqns) {
    override fun getReturnTypeFqn(functionDefinition: ScFunction): String? {
        // Canonical text is fully qualified, such as java.lang.String; a function without a return
        // type gives null.
        return functionDefinition.returnType?.canonicalText
    }

    override fun getContainingClassFqn(functionDefinition: ScFunction): String? {
        // Null when there is no containing class, or when that class has no qualified name, as for
        // local or anonymous classes.
        return functionDefinition.containingClass?.qualifiedName
    }

    override fun getMethodName(functionDefinition: ScFunction): String? {
        return functionDefinition.name
    }

    override fun getParameterNames(functionDefinition: ScFunction): List<String>? {
        val names = functionDefinition.paramsList.map { it.name }
        // All-or-nothing: names [a, null] give null rather than the shorter [a], which would shift
        // positions against getParameterFqns; [a, b] stays [a, b], and filterNotNull only narrows
        // the element type.
        return if (names.contains(null)) null else names.filterNotNull()
    }

    override fun getParameterFqns(functionDefinition: ScFunction): List<String>? {
        return functionDefinition.paramsList.map { it.type.canonicalText }
    }

    /**
     * Copies the parameter array into a list in declaration order so map and contains can be used
     * on it.
     */
    private val ScFunction.paramsList: List<PsiParameter>
        get() = this.parameterList.parameters.toList()
}
