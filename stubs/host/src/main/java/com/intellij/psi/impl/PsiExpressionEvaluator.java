// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.stubhost.java.JavaPsi;

/** Folds a constant expression: literals, concatenation, parentheses and final fields or variables with constant initializers. */
public class PsiExpressionEvaluator {
  public Object computeConstantExpression(PsiElement expression, boolean throwExceptionOnOverflow) {
    return JavaPsi.constantValue(expression);
  }
}
