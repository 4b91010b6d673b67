/*
 * Holds the settings key used for the Azure container filter.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.settings.ModificationKey

object AzureSettingsConst {
  val BUCKET_FILTER_KEY = ModificationKey(AzureMessagesBundle.message("settings.containers.filter"))
}
