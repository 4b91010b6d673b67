// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.api;

import org.jetbrains.plugins.scala.lang.psi.types.ScType;

/** A standard type such as Int, Any or Nothing. */
public interface StdType extends ScType {
}
