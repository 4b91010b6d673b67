// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.js.descriptorUtils

import org.jetbrains.kotlin.types.KotlinType

/** The fully qualified name of the type, with its type arguments in <> when asked for, e.g. kotlin.collections.List<kotlin.String>. */
fun KotlinType.getJetTypeFqName(printTypeArguments: Boolean): String {
  val name = constructorFqName?.asString() ?: presentableName
  if (!printTypeArguments || arguments.isEmpty()) return name
  return arguments.joinToString(",", "$name<", ">") { it.getJetTypeFqName(true) }
}
