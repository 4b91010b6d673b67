/*
 * Turns grouped SDK regions into the entity list and drop-down used to pick a region.
 * createRegionComponent asks AwsRegionGroup for a group's subgroups and default region. It
 * flattens the subgroups through getAwsRegionEntityList and binds the result to the region
 * property of the connection data, with a renderer that draws the separators.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui

import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.common.settings.models.AwsRegionEntity
import org.com.jetbrains.bigdatatools.aws.common.settings.models.AwsRegionGroup
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst
import software.amazon.awssdk.regions.Region

object AwsComponentsBuilder {
  /**
   * Example: subgroups [[a, b], [c]] yield a, b, separator, c. An empty outer list yields an empty
   * list, and every subgroup after the first gets a leading separator, even an empty one.
   */
  fun getAwsRegionEntityList(regionsSubgroups: List<List<Region>>): List<AwsRegionEntity> {
    val regions = mutableListOf<AwsRegionEntity>()
    var firstGroupProcessed = false
    regionsSubgroups.forEach { regionSubGroup ->
      // An entity with empty id is rendered as a separator between subgroups
      if (firstGroupProcessed) {
        regions += AwsRegionEntity("", "")
      }
      firstGroupProcessed = true
      regionSubGroup.map { regions += AwsRegionEntity(it) }
    }
    return regions
  }

  fun createRegionComponent(connectionData: AwsCompatibleConnectionData,
                            regionGroup: AwsRegionGroup?): WrappedDropDownList<AwsCompatibleConnectionData, AwsRegionEntity> {

    val regionsSubgroups = AwsRegionGroup.getRegionSubgroupsForGroup(regionGroup)
    val regions = getAwsRegionEntityList(regionsSubgroups)

    val defaultRegion = AwsRegionEntity(AwsRegionGroup.getDefaultRegionForGroup(regionGroup))

    return WrappedDropDownList(AwsCompatibleConnectionData::region,
                               regions.toTypedArray(),
                               HdfsSettingsConst.S3_REGION_KEY,
                               connectionData,
                               defaultRegion).also {
      // Without this renderer the separator entries would show as blank rows.
      it.component.renderer = AwsRegionEntityRenderer()
    }
  }
}
