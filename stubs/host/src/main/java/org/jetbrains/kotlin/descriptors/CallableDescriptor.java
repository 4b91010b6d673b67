// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.descriptors;

import java.util.List;
import org.jetbrains.kotlin.types.KotlinType;

/** A function; its return type is null while unresolved. */
public interface CallableDescriptor extends DeclarationDescriptor {
  KotlinType getReturnType();

  List<ValueParameterDescriptor> getValueParameters();
}
