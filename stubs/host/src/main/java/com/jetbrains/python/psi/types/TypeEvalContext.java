// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.types;

/** The context of a type evaluation; the stand-in evaluates no types. */
public final class TypeEvalContext {
}
