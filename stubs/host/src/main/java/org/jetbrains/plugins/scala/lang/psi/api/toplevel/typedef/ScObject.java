// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef;

public interface ScObject extends ScTypeDefinition {
}
