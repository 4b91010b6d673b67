/*
 * Lists the supported Linode regions and derives each endpoint from the region id. The companion
 * object resolves saved codes and legacy endpoint labels back to entries.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

enum class LinodeRegions(override val id: String, @Nls override val title: String) : RenderableEntity {
  US_EAST("us-east-1", HdfsMessagesBundle.message("linode.region.us-east")),
  US_SOUTHEAST("us-southeast-1", HdfsMessagesBundle.message("linode.region.us-southeast")),
  EU_CENTRAL("eu-central-1", HdfsMessagesBundle.message("linode.region.eu-central")),
  AP_SOUTH("ap-south-1", HdfsMessagesBundle.message("linode.region.ap-south"));

  val endpoint = "https://${id}.linodeobjects.com"

  companion object {
    val DEFAULT = US_EAST

    /**
     * Compares ids exactly and returns null when no entry matches.
     */
    fun getByCode(code: String): LinodeRegions? = values().firstOrNull { it.id == code }

    /**
     * Only these two legacy labels are recognised, and a label must match exactly to map to a
     * region.
     */
    private val deprecatedKeys = mapOf("Newark (us-east-1.linodeobjects.com)" to US_EAST,
                                       "Frankfurt (eu-central-1.linodeobjects.com)" to EU_CENTRAL)

    fun getFromDeprecated(endpoint: String): LinodeRegions? = deprecatedKeys[endpoint]
  }
}
