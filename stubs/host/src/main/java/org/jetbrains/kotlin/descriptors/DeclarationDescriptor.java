// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.descriptors;

import org.jetbrains.kotlin.name.Name;

/** A declaration: a package, class or function; its container is null at the root. */
public interface DeclarationDescriptor {
  Name getName();

  DeclarationDescriptor getContainingDeclaration();
}
