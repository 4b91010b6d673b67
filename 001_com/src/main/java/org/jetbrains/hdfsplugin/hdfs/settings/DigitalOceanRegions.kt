/*
 * Lists the selectable DigitalOcean Spaces regions. Each has a display title, an id that is its
 * name in lower case, and an endpoint URL built from that id.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

enum class DigitalOceanRegions(override val title: String) : RenderableEntity {
  NYC3(HdfsMessagesBundle.message("do.region.nyc3")),
  AMS3(HdfsMessagesBundle.message("do.region.ams3")),
  SFO2(HdfsMessagesBundle.message("do.region.sfo")),
  SFO3(HdfsMessagesBundle.message("do.region.sfo")),
  SGP1(HdfsMessagesBundle.message("do.region.sgp1")),
  FRA1(HdfsMessagesBundle.message("do.region.fra1"));

  override val id: String = name.lowercase()
  val endpoint = "https://$id.digitaloceanspaces.com"

  companion object {
    /**
     * The input's case is ignored, so "AMS3" finds AMS3. Unknown codes give null, and callers can
     * fall back to DEFAULT.
     */
    fun getByCode(code: String): DigitalOceanRegions? = values().firstOrNull { it.id == code.lowercase() }
    val DEFAULT = NYC3
  }
}
