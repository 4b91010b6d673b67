/*
 * Gradle build system descriptor, with weight 2 against Maven's 1.
 */
package com.jetbrains.bigdatatools.wizard

object Gradle : BuildSystemDescriptor {
  override val weight = 2
  override val name: String = "Gradle"
}
