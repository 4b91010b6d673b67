// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef;

import com.intellij.psi.PsiClass;
import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement;
import org.jetbrains.plugins.scala.lang.psi.types.result.Typeable;

public interface ScTemplateDefinition extends PsiClass, ScalaPsiElement, Typeable {
}
