/*
 * Wraps an EBS volume type, defaulting to THROUGHPUT_OPTIMIZED_HDD.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

class DiskType(
  @Json(name = "ebs_volume_type") val ebs_volume_type: EbsVolumeType = EbsVolumeType.THROUGHPUT_OPTIMIZED_HDD
)
