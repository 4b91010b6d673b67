// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef;

import org.jetbrains.plugins.scala.lang.psi.api.ScalaPsiElement;

/** A member of a class, trait or object. */
public interface ScMember extends ScalaPsiElement {
  boolean hasAnnotation(String qualifiedName);

  boolean hasModifierProperty(String name);

  /** The class, trait or object that declares this member. */
  ScTemplateDefinition containingClass();
}
