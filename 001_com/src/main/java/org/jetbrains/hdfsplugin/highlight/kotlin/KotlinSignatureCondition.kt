/*
 * Adapts the shared SignatureCondition matching to resolved Kotlin callables: each override pulls
 * one part of a CallableDescriptor out as a string or string list, which the inherited logic tests
 * against the StringCondition checks passed to the constructor. The overrides are independent and
 * keep no state.
 */
package org.jetbrains.hdfsplugin.highlight.kotlin

import org.jetbrains.hdfsplugin.highlight.SignatureCondition
import org.jetbrains.hdfsplugin.highlight.condition.StringCondition
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.js.descriptorUtils.getJetTypeFqName
import org.jetbrains.kotlin.resolve.descriptorUtil.fqNameOrNull

/**
 * Checks whether a [CallableDescriptor] corresponds to its [SignatureCondition]
 */
class KotlinSignatureCondition(checkReturnTypeFqn: StringCondition,
                               checkContainingClassFqn: StringCondition,
                               checkMethodName: StringCondition,
                               checkParameterNames: List<StringCondition>,
                               checkParameterFqns: List<StringCondition>)
: SignatureCondition<CallableDescriptor>(checkReturnTypeFqn,
                                         checkContainingClassFqn,
                                         checkMethodName,
                                         checkParameterNames,
                                         checkParameterFqns,) {
    override fun getReturnTypeFqn(functionDefinition: CallableDescriptor): String? {
        // A callable whose return type is not resolved has a null returnType, so this yields null
        // instead of a name; the true flag asks for type arguments in the name.
        return functionDefinition.returnType?.getJetTypeFqName(true)
    }

    override fun getContainingClassFqn(functionDefinition: CallableDescriptor): String? {
        // The containing declaration may be a class, a package (for top-level functions) or an
        // enclosing function, and fqNameOrNull gives null when it has no fully qualified name.
        return functionDefinition.containingDeclaration.fqNameOrNull()?.asString()
    }

    override fun getMethodName(functionDefinition: CallableDescriptor): String? {
        return functionDefinition.name.asString()
    }

    override fun getParameterNames(functionDefinition: CallableDescriptor): List<String>? {
        // Only value parameters are listed, so an extension receiver and type parameters are not
        // included; a callable with no parameters gives an empty list, never null.
        return functionDefinition.valueParameters.map { it.name.asString() }
    }

    override fun getParameterFqns(functionDefinition: CallableDescriptor): List<String>? {
        // Built from the same valueParameters in the same order as getParameterNames, so index i
        // of both lists describes one parameter.
        return functionDefinition.valueParameters.map { it.type.getJetTypeFqName(true) }
    }
}
