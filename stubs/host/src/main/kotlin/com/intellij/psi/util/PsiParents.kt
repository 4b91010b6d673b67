// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The element's parents up to the file, nearest first; with [withSelf] the element itself comes first. */
fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else parent) { it.parent }
