/*
 * Reads limits and feature flags from JVM system properties. The Int limits are read once, when
 * the object loads; the Boolean flags are read on each call and are false unless the property is
 * "true".
 */
package com.jetbrains.bigdatatools.common.util

object BdIdeRegistryUtil {
  val RFS_DEFAULT_TIMEOUT: Int = Integer.getInteger("bdt.rfs.default.timeout", 30000)
  val RFS_MAX_CHILDREN: Int = Integer.getInteger("bdt.rfs.max.children", 5000)
  val RFS_MAX_CHILDREN_PAGE: Int = Integer.getInteger("bdt.rfs.max.children.page", 1000)

  fun isInternalFeaturesAvailable(): Boolean = java.lang.Boolean.getBoolean("bdt.internal.features")

  fun isBrowserAddonOauthEnabled(): Boolean = java.lang.Boolean.getBoolean("bdt.browser.addon.oauth")
}
