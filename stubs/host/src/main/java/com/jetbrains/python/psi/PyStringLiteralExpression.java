// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi;

public interface PyStringLiteralExpression extends PyExpression {
}
