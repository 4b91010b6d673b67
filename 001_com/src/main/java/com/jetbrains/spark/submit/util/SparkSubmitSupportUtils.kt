package com.jetbrains.spark.submit.util

/**
 * Which optional IDE parts the host offers: build artifacts (the packaging plug-in) and remote browsing through web
 * deployment. A part is there when its classes load.
 */
object SparkSubmitSupportUtils {
  fun isArtifactSupported(): Boolean = hasClass("com.intellij.packaging.impl.artifacts.ArtifactUtil")

  fun isWebDeploymentSupported(): Boolean = hasClass("com.intellij.remote.RemoteSdkAdditionalData")

  private fun hasClass(name: String): Boolean =
    try {
      Class.forName(name, false, SparkSubmitSupportUtils::class.java.classLoader)
      true
    }
    catch (e: ClassNotFoundException) {
      false
    }
}
