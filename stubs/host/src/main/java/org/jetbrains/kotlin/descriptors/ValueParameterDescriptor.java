// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.descriptors;

import org.jetbrains.kotlin.name.Name;
import org.jetbrains.kotlin.types.KotlinType;

public interface ValueParameterDescriptor {
  Name getName();

  KotlinType getType();
}
