// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef;

import com.intellij.psi.PsiNamedElement;
import scala.collection.immutable.Seq;

/** A class, trait or object. */
public interface ScTypeDefinition extends ScTemplateDefinition, ScMember, PsiNamedElement {
  default String qualifiedName() { return getQualifiedName(); }

  /** Its members in source order: the primary constructor, vals and vars, functions. */
  Seq<ScMember> members();
}
