// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/** The element type of the element's node; null for an element without one. */
val PsiElement?.elementType: IElementType?
  get() = this?.node?.elementType
