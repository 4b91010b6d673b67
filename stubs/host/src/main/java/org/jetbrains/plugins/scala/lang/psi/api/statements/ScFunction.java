// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScMember;

public interface ScFunction extends PsiMethod, ScMember, PsiNamedElement {
}
