// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.base;

/** An interpolated string such as s"/data/$name": its children are the prefix, the string parts and the injections. */
public interface ScInterpolatedStringLiteral extends ScLiteral {
}
