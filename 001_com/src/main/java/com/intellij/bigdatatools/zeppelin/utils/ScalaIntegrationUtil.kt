package com.intellij.bigdatatools.zeppelin.utils

import com.intellij.psi.PsiClass

/** Values of the Scala plug-in's API that Kotlin code cannot write as literals. */
object ScalaIntegrationUtil {
  /** An empty Scala set of classes, such as the classes already visited when a type's conformance is checked. */
  fun createEmptyScalaSet(): scala.collection.immutable.Set<PsiClass> = scala.collection.immutable.`Set$`.`MODULE$`.empty()
}
