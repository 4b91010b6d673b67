/*
 * Maven build system descriptor, with weight 1 against Gradle's 2.
 */
package com.jetbrains.bigdatatools.wizard

object Maven : BuildSystemDescriptor {
  override val weight = 1
  override val name: String = "Maven"
}
