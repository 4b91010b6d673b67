// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.resolve.descriptorUtil

import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.name.FqName

/** The names from the root down to this declaration, joined by dots; null for the root. */
fun DeclarationDescriptor.fqNameOrNull(): FqName? {
  val names = generateSequence(this) { it.containingDeclaration }.map { it.name.asString() }.filter { it.isNotEmpty() }.toList()
  return if (names.isEmpty()) null else FqName(names.reversed().joinToString("."))
}
