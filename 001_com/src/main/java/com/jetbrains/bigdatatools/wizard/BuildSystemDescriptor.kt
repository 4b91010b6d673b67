/*
 * Describes a build system by a display name and a numeric weight.
 */
package com.jetbrains.bigdatatools.wizard

interface BuildSystemDescriptor {
  val weight: Int
  val name: String
}
