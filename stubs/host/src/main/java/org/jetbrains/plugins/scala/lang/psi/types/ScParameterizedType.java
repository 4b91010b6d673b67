// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types;

import org.jetbrains.plugins.scala.lang.psi.types.api.ParameterizedType;

public interface ScParameterizedType extends ParameterizedType {
}
