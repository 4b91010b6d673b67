/*
 * Sorts the SDK's regions into three partitions by region id prefix and gives each partition a
 * default region. The private contains check is shared by getGroupForRegion, which maps a region
 * to its partition, and by getRegionSubgroupsForGroup. That function drops global regions, sorts
 * the rest by id and splits them by the text before the first dash.
 */
package org.com.jetbrains.bigdatatools.aws.common.settings.models

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import software.amazon.awssdk.regions.Region

/**
 * The AWS partitions the region chooser offers; each lists its regions in subgroups by area (us, eu, ap, ...).
 */
enum class AwsRegionGroup(override val id: String, override val title: String, private val defaultRegion: Region) : RenderableEntity {
  STANDARD("aws", "AWS Regions", Region.US_WEST_2),
  CHINA("aws-cn", "China", Region.CN_NORTH_1),
  GOV_CLOUD("aws-us-gov", "AWS GovCloud (US)", Region.US_GOV_WEST_1);

  /**
   * "cn-north-1" is CHINA and "us-gov-west-1" is GOV_CLOUD. STANDARD takes every other id except
   * those starting with "us-iso", which belong to no group.
   */
  private fun contains(region: Region): Boolean = when (this) {
    CHINA -> region.id().startsWith("cn-")
    GOV_CLOUD -> region.id().startsWith("us-gov-")
    STANDARD -> !CHINA.contains(region) && !GOV_CLOUD.contains(region) && !region.id().startsWith("us-iso")
  }

  companion object {
    /**
     * An "us-iso" region matches no entry and falls back to STANDARD, although STANDARD's subgroup
     * list leaves it out.
     */
    fun getGroupForRegion(region: Region): AwsRegionGroup = entries.firstOrNull { it.contains(region) } ?: STANDARD

    /**
     * A null group is the standard partition.
     */
    fun getRegionSubgroupsForGroup(group: AwsRegionGroup?): List<List<Region>> =
      Region.regions().filter { !it.isGlobalRegion && (group ?: STANDARD).contains(it) }
        .sortedBy { it.id() }
        .groupBy { it.id().substringBefore('-') }
        .values.toList()

    /**
     * A null group gives US_WEST_2.
     */
    fun getDefaultRegionForGroup(group: AwsRegionGroup?): Region = (group ?: STANDARD).defaultRegion
  }
}
