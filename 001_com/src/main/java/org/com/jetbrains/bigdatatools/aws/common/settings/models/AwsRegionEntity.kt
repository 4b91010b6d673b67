package org.com.jetbrains.bigdatatools.aws.common.settings.models

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import software.amazon.awssdk.regions.Region

/**
 * A region in the region lists; the title is the SDK's description of the region, if it has one.
 */
data class AwsRegionEntity(override val id: String, override val title: String) : RenderableEntity {
  constructor(region: Region) : this(region.id(), region.metadata()?.description() ?: "")
}
