/*
 * AWS node settings read by Moshi from snake_case JSON keys, which the property names repeat.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * Defaults are zero, empty strings, SPOT availability and THROUGHPUT_OPTIMIZED_HDD.
 * spot_bid_price_percent is held as a String, not a number.
 */
data class AwsAttributes(
  @Json(name = "first_on_demand") val first_on_demand: Int = 0,
  @Json(name = "availability") val availability: AwsAvailability = AwsAvailability.SPOT,
  @Json(name = "zone_id") val zone_id: String = "",
  @Json(name = "instance_profile_arn") val instance_profile_arn: String = "",
  @Json(name = "spot_bid_price_percent") val spot_bid_price_percent: String = "",
  @Json(name = "ebs_volume_type") val ebs_volume_type: EbsVolumeType = EbsVolumeType.THROUGHPUT_OPTIMIZED_HDD,
  @Json(name = "ebs_volume_count") val ebs_volume_count: Int = 0,
  @Json(name = "ebs_volume_size") val ebs_volume_size: Int = 0
)
