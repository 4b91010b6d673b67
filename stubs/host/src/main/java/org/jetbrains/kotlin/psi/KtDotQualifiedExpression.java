// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi;

/** a.b(): its children are the receiver and the selector. */
public interface KtDotQualifiedExpression extends KtExpression {
}
