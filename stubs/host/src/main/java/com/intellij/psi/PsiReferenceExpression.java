// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** The qualifier and name of a call: its children are the qualifier expression, if any, then the name. */
public interface PsiReferenceExpression extends PsiExpression {
  String getReferenceName();
}
