/*
 * Reads a PsiMethod's return type, containing class, name and parameters as strings for the
 * signature checks inherited from SignatureCondition.
 */
package org.jetbrains.hdfsplugin.highlight.java

import com.intellij.psi.PsiMethod
import org.jetbrains.hdfsplugin.highlight.SignatureCondition
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition

class JavaSignatureCondition(checkReturnTypeFqn: StringCondition, checkContainingClassFqn: StringCondition, checkMethodName: StringCondition, checkParameterNames: List<StringCondition>, checkParameterFqns: List<StringCondition>) : SignatureCondition<PsiMethod>(checkReturnTypeFqn, checkContainingClassFqn, checkMethodName, checkParameterNames, checkParameterFqns) {
    /**
     * Canonical text writes types fully qualified, including generic arguments, e.g.
     * java.util.List<java.lang.String>.
     */
    override fun getReturnTypeFqn(functionDefinition: PsiMethod): String? = functionDefinition.returnType?.canonicalText

    override fun getContainingClassFqn(functionDefinition: PsiMethod): String? = functionDefinition.containingClass?.qualifiedName

    override fun getMethodName(functionDefinition: PsiMethod): String? = functionDefinition.name

    /**
     * A parameter without a name still yields an entry, so this list lines up index by index with
     * getParameterFqns.
     */
    override fun getParameterNames(functionDefinition: PsiMethod): List<String>? = functionDefinition.parameterList.parameters.map { it.name ?: "" }

    override fun getParameterFqns(functionDefinition: PsiMethod): List<String>? = functionDefinition.parameterList.parameters.map { it.type.canonicalText }

}
