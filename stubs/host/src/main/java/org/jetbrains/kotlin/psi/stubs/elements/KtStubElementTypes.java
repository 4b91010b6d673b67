// Stand-in for the IDE host (the Kotlin plug-in's PSI and descriptors), written from this project's calls.
package org.jetbrains.kotlin.psi.stubs.elements;

import com.intellij.psi.tree.IElementType;

public final class KtStubElementTypes {
  /** The node type of a string literal. */
  public static final IElementType STRING_TEMPLATE = new IElementType("STRING_TEMPLATE");

  private KtStubElementTypes() {
  }
}
