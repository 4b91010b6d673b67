/*
 * Keeps Azure auth settings at application level, persisted to BdtAzureState.xml through the
 * platform's state component mechanism. The auth configuration is held as a JSON string.
 * cacheAuthConfiguration serializes into it, loadAuthConfigurationCache parses it back, and
 * invalidateCacheAuthConfiguration clears it, all through the single service instance from
 * getInstance. getState hands the platform this same object, and loadState copies saved fields
 * onto it.
 */
package com.jetbrains.bigdatatools.azure.common.auth.persistent

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.microsoft.azure.toolkit.lib.auth.AuthConfiguration
import java.io.IOException

@State(name = "BdtAzureState", storages = [Storage("BdtAzureState.xml")])
class BdtAzureState : PersistentStateComponent<BdtAzureState> {
  /**
   * Null means nothing is cached, and loading then returns null.
   */
  var azureAuthConfiguration: String? = null
  var useCache = true

  companion object {
    private val logger = Logger.getInstance(this::class.java)

    fun getInstance(): BdtAzureState = ApplicationManager.getApplication().getService(BdtAzureState::class.java)

    fun cacheAuthConfiguration(config: AuthConfiguration) {
      try {
        val serialized = BdtJson.toJson(config)
        getInstance().azureAuthConfiguration = serialized
      }
      catch (e: IOException) {
        val error = "Failed to cache auth configuration."
        logger.warn(error)
      }
    }

    /**
     * @return the cached auth configuration
     */
    fun loadAuthConfigurationCache(): AuthConfiguration? {
      try {
        val json = getInstance().azureAuthConfiguration ?: return null
        return BdtJson.fromJsonToClass(json, AuthConfiguration::class.java)
      }
      catch (ignored: IOException) {
        logger.debug("Failed to load auth configuration cache.")
        return null
      }
    }

    fun invalidateCacheAuthConfiguration() {
      getInstance().azureAuthConfiguration = null
    }
  }

  override fun getState(): BdtAzureState = this

  override fun loadState(state: BdtAzureState) {
    try {
      XmlSerializerUtil.copyBean(state, this)
    }
    catch (ignore: Exception) {
      logger.info("Cannot load state", ignore)
    }
  }
}
