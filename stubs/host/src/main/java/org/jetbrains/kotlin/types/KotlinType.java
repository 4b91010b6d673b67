// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.types;

import java.util.List;
import org.jetbrains.kotlin.name.FqName;

public interface KotlinType {
  /** The class of the type; null for a type parameter. */
  FqName getConstructorFqName();

  /** The name of a type parameter, or the simple class name. */
  String getPresentableName();

  List<KotlinType> getArguments();
}
